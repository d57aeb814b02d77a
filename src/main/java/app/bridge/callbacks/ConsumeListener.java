/*
 * Carries a token and a call into one of three BillingBridgePlugin steps once a BillingClient is
 * supplied. It also acts as the consume listener, handing the consume result back with the stored
 * token. The two constructors differ in argument order, and the three-argument one fixes the mode.
 */
package app.bridge.callbacks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.game.idlemurpg.BillingBridgePlugin;
import com.getcapacitor.PluginCall;

public final class ConsumeListener implements BillingClientAction, ConsumeResponseListener {
    public final int mode;
    public final BillingBridgePlugin plugin;
    public final PluginCall call;
    /**
     * Used as the purchase token for consume and acknowledge, and passed as it is to the
     * billing-flow step.
     */
    public final String purchaseToken;

    /**
     * This constructor fixes mode 3, which matches no case below, so it always launches the
     * billing flow.
     */
    public ConsumeListener(BillingBridgePlugin plugin, PluginCall call, String purchaseToken) {
        this.mode = 3;
        this.plugin = plugin;
        this.call = call;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Only modes 0 and 1 have their own step. Any other value, such as 2 or 7, behaves like the
     * three-argument constructor.
     */
    public ConsumeListener(BillingBridgePlugin plugin, String purchaseToken, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.purchaseToken = purchaseToken;
        this.call = call;
    }

    @Override
    public void onClientReady(BillingClient client) {
        // Mode 0 consumes and mode 1 acknowledges. Every other mode launches the billing flow for
        // the stored token (a product id).
        switch (this.mode) {
            case 0: {
                this.plugin.consumePurchaseWith(this.purchaseToken, this.call, client);
                return;
            }
            case 1: {
                this.plugin.acknowledgePurchaseWith(this.purchaseToken, this.call, client);
                return;
            }
        }
        this.plugin.launchBillingFlowWith(this.purchaseToken, this.call, client);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        // Both the stored token and the token reported by the billing library are forwarded, so
        // the plugin receives both.
        this.plugin.consumeResult(this.call, this.purchaseToken, billingResult, outToken);
    }
}
