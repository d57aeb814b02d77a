// Stand-in for Play Billing's BillingClient: connects at once and answers from StoreBackend, unpaid; a
// launched purchase sheet opens and the user always cancels it. Answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context goes unused here; Play Billing's build throws when it is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            StoreBackend.connected.add(this);
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        StoreBackend.connected.remove(this);
    }

    /** Answers with the catalogue entries among the asked ids; unknown ids are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        // Product types go unchecked here, unlike Play Billing, which matches each id within its
        // type.
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = StoreBackend.catalogue.get(p.productId);
            if (d != null) found.add(d);
        }
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // Owned purchases of every type come back, as the asked product type is ignored; Play
        // Billing returns only that type.
        List<Purchase> owned = new ArrayList<>(StoreBackend.owned);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * An owned product is refused at once. Otherwise the sheet opens (OK) and the purchase comes
     * back cancelled through the PurchasesUpdatedListener: nothing is ever paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParams) {
            if (StoreBackend.owns(p.productDetails.getProductId())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
            }
        }
        // The activity goes unused, so no purchase screen appears here, whereas Play Billing shows
        // one.
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** An owned purchase is used up and no longer owned; an unknown token is not owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = StoreBackend.ownedWithToken(params.purchaseToken);
        StoreBackend.owned.remove(p);
        BillingResult r = p != null ? new BillingResult(BillingResponseCode.OK, "") : notOwned();
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = StoreBackend.ownedWithToken(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        BillingResult r = p != null ? new BillingResult(BillingResponseCode.OK, "") : notOwned();
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    void deliver(BillingResult r, List<Purchase> purchases) {
        post(() -> listener.onPurchasesUpdated(r, purchases));
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener passes here; Play Billing's build throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
