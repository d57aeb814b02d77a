package app.bridge.callbacks;

import com.game.idlemurpg.MessagingBridgePlugin;
import com.getcapacitor.PluginCall;

public final class MessagingCallback implements o4.c_2 {
    public final int mode;
    public final MessagingBridgePlugin plugin;
    public final String purchaseToken;
    public final PluginCall call;

    public MessagingCallback(MessagingBridgePlugin plugin, String purchaseToken, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.purchaseToken = purchaseToken;
        this.call = call;
    }

    @Override
    public final void onComplete(o4.g_2 task) {
        // Mode 0 reports a topic subscribe. Any other mode reports an unsubscribe. The stored
        // string goes to either handler unchanged.
        switch (this.mode) {
            case 0: {
                MessagingBridgePlugin.onSubscribeTopicDone(this.plugin, this.purchaseToken, this.call, task);
                return;
            }
        }
        MessagingBridgePlugin.onUnsubscribeTopicDone(this.plugin, this.purchaseToken, this.call, task);
    }
}
