/*
 * One object plays three roles for the billing plugin. As a BillingClientAction it picks a plugin
 * step by mode. As the acknowledge and purchases-query listener it forwards each billing result
 * back to the plugin. Every forward carries the PluginCall stored at construction, so results
 * reach the request that started them.
 */
package app.bridge.callbacks;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.game.idlemurpg.BillingBridgePlugin;
import com.getcapacitor.PluginCall;

import java.util.List;

public final class BillingResponseListener implements BillingClientAction, AcknowledgePurchaseResponseListener, PurchasesResponseListener {
    /**
     * Read only in onClientReady; the response handlers ignore it, so one instance reports
     * acknowledge and query results the same way in every mode.
     */
    public final int mode;
    public final BillingBridgePlugin plugin;
    public final PluginCall call;

    public BillingResponseListener(BillingBridgePlugin plugin, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void onClientReady(BillingClient client) {
        // Mode 1 reports readiness and mode 2 recovers owned purchases. Any other value, including
        // 0, falls through to querying purchases.
        switch (this.mode) {
            case 1: {
                this.plugin.initBillingReady(this.call, client);
                return;
            }
            case 2: {
                this.plugin.recoverOwnedPurchasesWith(this.call, client);
                return;
            }
        }
        this.plugin.queryPurchasesWith(this.call, client);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        this.plugin.acknowledgeResult(this.call, billingResult);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        // The raw purchases List goes on unchanged; its element type is not checked here.
        this.plugin.recoverResult(this.call, billingResult, purchases);
    }
}
