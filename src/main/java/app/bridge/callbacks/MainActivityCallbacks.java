package app.bridge.callbacks;

import activity.result.ActivityResult;
import activity.result.ResultCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.game.idlemurpg.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Routes two callback types to MainActivity. onSuccess casts its argument, so a wrong type throws
 * ClassCastException.
 */
public final class MainActivityCallbacks implements ResultCallback, OnSuccessListener {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object info) {
        this.activity.onAppUpdateInfo((AppUpdateInfo) info);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        this.activity.handleUpdateResult(result);
    }
}
