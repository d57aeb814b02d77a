// Stand-in for Play Billing's Purchase: one owned in-app purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    /** Purchase state of a paid purchase. */
    public static final int PURCHASED = 1;

    private final String orderId;
    private final String purchaseToken;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    boolean acknowledged;

    /**
     * Play Billing's constructor takes the purchase JSON and a signature.
     */
    public Purchase(String orderId, String purchaseToken, String packageName, List<String> products, long purchaseTime) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.products = products;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Always PURCHASED here; Play Billing can also report pending.
     */
    public int getPurchaseState() {
        return PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }
}
