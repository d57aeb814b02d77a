// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: receives the outcome of an acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
