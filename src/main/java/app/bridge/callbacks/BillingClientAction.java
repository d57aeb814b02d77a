/*
 * Single-method callback that is handed a BillingClient to act on.
 */
package app.bridge.callbacks;

import com.android.billingclient.api.BillingClient;

public interface BillingClientAction {
    void onClientReady(BillingClient client);
}
