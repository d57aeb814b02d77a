package app.bridge.callbacks;

import com.game.idlemurpg.MainActivity;

/**
 * Routes two callback types to MainActivity. Each casts its argument, so a wrong type throws
 * ClassCastException.
 */
public final class MainActivityCallbacks implements d.b_2, o4.e_2 {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object info) {
        MainActivity.forwardAppUpdateInfo(this.activity, (p4.a_2) info);
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity.handleUpdateResult(this.activity, (d.a_2) result);
    }
}
