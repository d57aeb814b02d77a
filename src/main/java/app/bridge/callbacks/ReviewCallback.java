package app.bridge.callbacks;

import com.game.idlemurpg.PlayGamesBridgePlugin;
import com.game.idlemurpg.ReviewBridgePlugin;
import com.getcapacitor.PluginCall;

public final class ReviewCallback implements o4.c_2, o4.d_2 {
    public final int mode;
    public final PluginCall call;

    public ReviewCallback(PluginCall call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public void onComplete(o4.g_2 task) {
        // Only mode 0 is a sign-out. Every other mode treats the task as a review launch.
        switch (this.mode) {
            case 0: {
                PlayGamesBridgePlugin.onSignOutResolved(this.call, task);
                return;
            }
        }
        ReviewBridgePlugin.handleLaunchResult(this.call, task);
    }

    @Override
    public void onFailure(Exception e) {
        PlayGamesBridgePlugin.onSignOutFailed(this.call, e);
    }
}
