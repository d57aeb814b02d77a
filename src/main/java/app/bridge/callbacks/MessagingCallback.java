/*
 * Forwards a finished messaging Task to the plugin with the stored topic and call. Mode 0 goes to
 * saveTopicSubscription, and every other mode to removeTopicSubscription.
 */
package app.bridge.callbacks;

import com.game.idlemurpg.MessagingBridgePlugin;
import com.getcapacitor.PluginCall;

public final class MessagingCallback implements com.google.android.gms.tasks.OnCompleteListener {
    public final int mode;
    public final MessagingBridgePlugin plugin;
    public final String topic;
    public final PluginCall call;

    public MessagingCallback(MessagingBridgePlugin plugin, String topic, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.topic = topic;
        this.call = call;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task task) {
        // Example: mode 1 and mode -1 both fall through to the removal path below.
        switch (this.mode) {
            case 0: {
                this.plugin.saveTopicSubscription(this.topic, this.call, task);
                return;
            }
        }
        this.plugin.removeTopicSubscription(this.topic, this.call, task);
    }
}
