// Stand-in for the Play Store's side of billing: the catalogue and the owned purchases. Both start
// empty and only a test's own call adds to them; nothing here ever pays for a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreBackend {
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    /** Clients whose connection is set up; purchase updates go to their listeners. */
    static final List<BillingClient> connected = new ArrayList<>();

    private StoreBackend() {
    }

    public static void addProduct(ProductDetails details) {
        catalogue.put(details.getProductId(), details);
    }

    public static void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    /**
     * Sends a purchase update to every connected client, as the store does when a purchase ends
     * outside a launched flow. The purchases of an OK update become owned.
     */
    public static void sendUpdate(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) owned.addAll(purchases);
        for (BillingClient client : new ArrayList<>(connected)) client.deliver(result, purchases);
    }

    /** Empties the catalogue, the owned purchases and the connections. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
    }

    static Purchase ownedWithToken(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    static boolean owns(String productId) {
        for (Purchase p : owned) if (p.getProducts().contains(productId)) return true;
        return false;
    }
}
