package activity.result;

/** Receives the result of a request registered with registerForActivityResult. */
public interface ResultCallback {
    void onActivityResult(ActivityResult result);
}
