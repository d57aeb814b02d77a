/*
 * Routes a completed Task by mode. Mode 0 goes to the Play Games sign-out handler, and any other
 * mode goes to the review launch handler. Failures always reach the sign-out failure handler,
 * whatever the mode.
 */
package app.bridge.callbacks;

import com.game.idlemurpg.PlayGamesBridgePlugin;
import com.game.idlemurpg.ReviewBridgePlugin;
import com.getcapacitor.PluginCall;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCallback implements OnCompleteListener, OnFailureListener {
    public final int mode;
    public final PluginCall call;

    public ReviewCallback(PluginCall call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public void onComplete(Task task) {
        switch (this.mode) {
            case 0: {
                PlayGamesBridgePlugin.onSignOutGoogle(this.call, task);
                return;
            }
        }
        ReviewBridgePlugin.handleLaunchResult(this.call, task);
    }

    @Override
    public void onFailure(Exception e) {
        // Mode is not checked, so a failure on a review task also lands here.
        PlayGamesBridgePlugin.onSignOutGoogleFailure(this.call, e);
    }
}
