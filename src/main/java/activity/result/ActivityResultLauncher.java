package activity.result;

/**
 * Starts the request registered with registerForActivityResult; the result goes to that
 * registration's callback.
 *
 * @param <I> the request's input type
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
