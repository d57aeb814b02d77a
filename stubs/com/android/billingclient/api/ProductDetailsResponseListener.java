// Stand-in for Play Billing's ProductDetailsResponseListener: receives the queried catalogue entries.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
}
