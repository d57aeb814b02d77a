/*
 * Passes requested product ids and a call to the billing plugin twice. First, as a
 * BillingClientAction, it asks the plugin to query product details with the supplied client. Then,
 * as the details listener, it returns the billing result and details list together with the same
 * ids.
 */
package app.bridge.callbacks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.game.idlemurpg.BillingBridgePlugin;
import com.getcapacitor.JSArray;
import com.getcapacitor.PluginCall;

import java.util.List;

public final class ProductDetailsListener implements BillingClientAction, ProductDetailsResponseListener {
    public final BillingBridgePlugin plugin;
    /**
     * Kept so the response handler gets the ids that were requested, not only the details that
     * came back.
     */
    public final JSArray productIds;
    public final PluginCall call;

    public ProductDetailsListener(BillingBridgePlugin plugin, JSArray productIds, PluginCall call) {
        this.plugin = plugin;
        this.productIds = productIds;
        this.call = call;
    }

    /**
     * Same fields as the other constructor with call and ids swapped in the argument list; both
     * build an identical object.
     */
    public ProductDetailsListener(BillingBridgePlugin plugin, PluginCall call, JSArray productIds) {
        this.plugin = plugin;
        this.call = call;
        this.productIds = productIds;
    }

    @Override
    public void onClientReady(BillingClient client) {
        this.plugin.queryProductsWith(this.productIds, this.call, client);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        this.plugin.queryProductsResult(this.call, this.productIds, billingResult, productDetailsList);
    }
}
