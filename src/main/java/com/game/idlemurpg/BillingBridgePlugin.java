/*
 * Bridges a Capacitor web layer to Google Play Billing for one-time (INAPP) products. Each plugin
 * method checks its arguments, then hands a continuation to ensureReady, which lazily builds a
 * single BillingClient on the current activity, connects it, and runs the continuation with the
 * ready client. Product details returned by queries are cached by id and reused when a purchase is
 * launched. A purchase call is parked in pendingPurchaseCall until onPurchasesUpdated or a failed
 * launch settles it, and ITEM_ALREADY_OWNED falls back to returning the owned purchases. Results
 * go back as JSObject payloads, or as listener events when no purchase call is waiting.
 */
package com.game.idlemurpg;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.bridge.callbacks.BillingClientAction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@CapacitorPlugin(name = "BillingBridge")
public class BillingBridgePlugin extends Plugin implements PurchasesUpdatedListener {

    private static final String TAG = "BillingBridge";

    /**
     * Created on first use by getOrCreateClient and set back to null in handleOnDestroy, so the
     * next billing request after that builds a fresh client.
     */
    private BillingClient billingClient;
    /**
     * Holds at most one purchase call awaiting its outcome; startBillingFlow rejects new purchases
     * while it is set, and the settling paths read it and clear it before rejecting or resolving,
     * so one outcome settles one call.
     */
    private PluginCall pendingPurchaseCall;

    /**
     * Maps product id to ProductDetails; filled by queryProductsResult and launchAfterQuery, read
     * by launchBillingFlowWith to skip a details query, and also used to decide which requested
     * ids count as missing.
     */
    private final Map<String, ProductDetails> detailsCache = new HashMap<>();
    /**
     * True from startConnection until the setup or disconnect callback fires.
     */
    private boolean connecting = false;

    /**
     * A null call is a no-op, which lets error paths pass a pending call that may already be
     * cleared; anything thrown by reject is swallowed so an error path cannot throw again.
     */
    private void safeReject(PluginCall call, String msg) {
        if (call == null) return;
        try {
            call.reject(msg != null ? msg : "Billing error");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when there is no activity, and ensureReady turns that into a "No activity"
     * rejection; the plugin itself is the PurchasesUpdatedListener, so every purchase outcome
     * arrives in onPurchasesUpdated.
     */
    private BillingClient getOrCreateClient() {
        if (billingClient != null) return billingClient;

        AppCompatActivity activity = getActivity();
        if (activity == null) return null;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        return billingClient;
    }

    /**
     * Three cases: an already connected client runs cb at once; a connection in progress rejects
     * this call; otherwise a connection starts and cb runs from the setup callback only when the
     * response code is OK. Exceptions, including ones thrown by cb when it runs synchronously, are
     * logged and turned into a rejection.
     */
    private void ensureReady(PluginCall call, BillingClientAction cb) {
        try {
            BillingClient client = getOrCreateClient();
            if (client == null) {
                call.reject("No activity");
                return;
            }

            if (client.isReady()) {
                cb.onClientReady(client);
                return;
            }

            // Only one connection attempt at a time; callers must retry while it is pending.
            if (connecting) {
                call.reject("Billing is still connecting, please retry");
                return;
            }

            // Set before startConnection so a second request arriving before setup finishes is
            // rejected instead of starting a parallel connection.
            connecting = true;

            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // Cleared on both outcomes so the next ensureReady can try to connect again.
                    connecting = false;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        cb.onClientReady(client);
                    } else {
                        safeReject(call, "Billing setup failed: " + result.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is reset here; the next ensureReady sees a client that is not
                    // ready and reconnects.
                    connecting = false;
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "ensureReady", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "Billing not ready");
        }
    }

    /**
     * Resolves {ready: true} once the client is connected; a setup failure rejects with the
     * billing debug message.
     */
    @PluginMethod
    public void initBilling(PluginCall call) {
        try {
            ensureReady(call, client -> initBillingReady(call, client));
        } catch (Exception e) {
            Log.w(TAG, "initBilling", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "initBilling failed");
        }
    }

    /**
     * The client argument is not used; reaching this method already proves the connection is
     * ready.
     */
    public void initBillingReady(PluginCall call, BillingClient client) {
        try {
            JSObject out = new JSObject();
            out.put("ready", true);
            call.resolve(out);
        } catch (Exception e) {
            safeReject(call, e.getMessage());
        }
    }

    @PluginMethod
    public void queryProducts(PluginCall call) {
        try {
            // Checked before connecting, so a missing or empty productIds array is rejected
            // without touching billing.
            final JSArray ids = call.getArray("productIds");
            if (ids == null || ids.length() == 0) {
                call.reject("productIds required");
                return;
            }
            final BillingClientAction cb = client -> queryProductsWith(ids, call, client);
            ensureReady(call, cb);
        } catch (Exception e) {
            Log.w(TAG, "queryProducts entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "queryProducts failed");
        }
    }

    /**
     * Builds one INAPP product entry per non-empty id; for example ["gems_100", "", "gems_500"]
     * yields two entries, and an array of only blank ids is rejected before any query.
     */
    public void queryProductsWith(JSArray productIds, PluginCall call, BillingClient client) {
        try {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (int i = 0; i < productIds.length(); i++) {
                String id = productIds.optString(i, "");
                if (id != null && !id.isEmpty()) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
            }
            if (products.isEmpty()) {
                call.reject("No valid productIds");
                return;
            }
            // The answer arrives asynchronously in queryProductsResult, which also receives the
            // original id array so it can report missing ids.
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                    (result, list) -> queryProductsResult(call, productIds, result, list));
        } catch (Exception e) {
            Log.w(TAG, "queryProducts", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "queryProducts failed");
        }
    }

    @PluginMethod
    public void launchBillingFlow(PluginCall call) {
        try {
            // The empty default makes an absent productId and an empty one fail the same check.
            final String productId = call.getString("productId", "");
            if (productId == null || productId.isEmpty()) {
                call.reject("productId required");
                return;
            }
            final BillingClientAction cb = client -> launchBillingFlowWith(productId, call, client);
            ensureReady(call, cb);
        } catch (Exception e) {
            Log.w(TAG, "launchBillingFlow entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "launchBillingFlow failed");
        }
    }

    /**
     * Cached details start the flow directly; otherwise the single product is queried and
     * launchAfterQuery continues, and the early return keeps this method from settling the call
     * while that query is pending.
     */
    public void launchBillingFlowWith(String productId, PluginCall call, BillingClient client) {
        try {
            ProductDetails details = detailsCache.get(productId);
            if (details == null) {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, list) -> launchAfterQuery(call, client, result, list));
                return;
            }
            startBillingFlow(call, client, details);
        } catch (Exception e) {
            Log.w(TAG, "launchBillingFlow", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "launchBillingFlow failed");
        }
    }

    @PluginMethod
    public void queryPurchases(PluginCall call) {
        try {
            // Resolves with the currently owned INAPP purchases via queryPurchasesWith.
            ensureReady(call, client -> queryPurchasesWith(call, client));
        } catch (Exception e) {
            Log.w(TAG, "queryPurchases entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "queryPurchases failed");
        }
    }

    @PluginMethod
    public void consumePurchase(PluginCall call) {
        try {
            // The token identifies which purchase to consume; an empty or absent value is rejected
            // before connecting.
            final String purchaseToken = call.getString("purchaseToken", "");
            if (purchaseToken == null || purchaseToken.isEmpty()) {
                call.reject("purchaseToken required");
                return;
            }
            final BillingClientAction cb = client -> consumePurchaseWith(purchaseToken, call, client);
            ensureReady(call, cb);
        } catch (Exception e) {
            Log.w(TAG, "consumePurchase entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "consume failed");
        }
    }

    @PluginMethod
    public void acknowledgePurchase(PluginCall call) {
        try {
            final String purchaseToken = call.getString("purchaseToken", "");
            if (purchaseToken == null || purchaseToken.isEmpty()) {
                call.reject("purchaseToken required");
                return;
            }
            // Same validation as consumePurchase, then acknowledgePurchaseWith sends the
            // acknowledgement.
            final BillingClientAction cb = client -> acknowledgePurchaseWith(purchaseToken, call, client);
            ensureReady(call, cb);
        } catch (Exception e) {
            Log.w(TAG, "acknowledgePurchase entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "acknowledge failed");
        }
    }

    /**
     * Checks run in order: no other purchase parked, one-time offer details present, activity
     * present. pendingPurchaseCall is assigned only after all three pass, so a rejected call is
     * never left parked.
     */
    private void startBillingFlow(PluginCall call, BillingClient client, ProductDetails details) {
        try {
            if (pendingPurchaseCall != null) {
                call.reject("Another purchase is in progress");
                return;
            }

            if (details == null || details.getOneTimePurchaseOfferDetails() == null) {
                call.reject("Product offer details unavailable");
                return;
            }

            final BillingFlowParams.ProductDetailsParams pdp =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .build();

            final BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(pdp))
                    .build();

            final Activity activity = getActivity();
            if (activity == null) {
                call.reject("No activity");
                return;
            }

            // The call is settled later by onPurchasesUpdated or by a failed launch.
            pendingPurchaseCall = call;

            // The launch is posted to the UI thread because this method can run from a
            // product-details callback as well as from the caller's thread.
            activity.runOnUiThread(() -> startBillingFlowOnUi(client, activity, params, call));

        } catch (Exception e) {
            Log.w(TAG, "startBillingFlow", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "launchBillingFlow failed");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            final int code = billingResult.getResponseCode();
            final PluginCall call = pendingPurchaseCall;
            pendingPurchaseCall = null;

            if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (call != null) call.reject("Purchase canceled by user");
                return;
            }

            // Instead of failing, the owned purchases are looked up and returned to the caller, so
            // a purchase that was never consumed can still be delivered.
            if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (call != null) recoverOwnedPurchases(call);
                else notifyListeners("purchaseFailed", new JSObject());
                return;
            }

            if (code != BillingClient.BillingResponseCode.OK) {
                String msg = "Purchase failed: " + billingResult.getDebugMessage();
                if (call != null) call.reject(msg);
                else notifyListeners("purchaseFailed", new JSObject());
                return;
            }

            if (purchases == null || purchases.isEmpty()) {
                if (call != null) call.reject("No purchase returned");
                return;
            }

            resolvePurchasesList(call, purchases);
        } catch (Exception e) {
            Log.w(TAG, "onPurchasesUpdated", e);
            // The local call is out of scope in this handler, so the field is read again and
            // anything still parked is rejected; safeReject ignores null.
            PluginCall call = pendingPurchaseCall;
            pendingPurchaseCall = null;
            safeReject(call, e.getMessage() != null ? e.getMessage() : "Purchase update failed");
        }
    }

    /**
     * Goes through ensureReady like the public methods, then recoverOwnedPurchasesWith queries
     * INAPP purchases and recoverResult settles the call.
     */
    private void recoverOwnedPurchases(PluginCall call) {
        try {
            ensureReady(call, client -> recoverOwnedPurchasesWith(call, client));
        } catch (Exception e) {
            Log.w(TAG, "recoverOwnedPurchases entry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "recover failed");
        }
    }

    public void recoverOwnedPurchasesWith(PluginCall call, BillingClient client) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (result, purchases) -> recoverResult(call, result, purchases));
    }

    /**
     * Only one product was requested, so the first element is used; it is cached under the id the
     * library returns before the flow starts.
     */
    private void launchAfterQuery(PluginCall call, BillingClient client, BillingResult billingResult, List<ProductDetails> list) {
        try {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || list == null || list.isEmpty()) {
                call.reject("Product not available — please report to the Development Team.");
                return;
            }
            ProductDetails p = list.get(0);
            detailsCache.put(p.getProductId(), p);
            startBillingFlow(call, client, p);
        } catch (Exception e) {
            Log.w(TAG, "launchBillingFlow retry", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "launchBillingFlow failed");
        }
    }

    /**
     * An OK launch result means the purchase sheet was shown and the outcome will come through
     * onPurchasesUpdated; any other code settles the call here. The call is read from the field
     * rather than the parameter, so a call already settled by onPurchasesUpdated is not settled
     * again.
     */
    private void startBillingFlowOnUi(BillingClient client, Activity activity, BillingFlowParams params, PluginCall call) {
        try {
            BillingResult result = client.launchBillingFlow(activity, params);
            int code = result.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                PluginCall p = pendingPurchaseCall;
                pendingPurchaseCall = null;
                if (p != null) {
                    if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        recoverOwnedPurchases(p);
                    } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                        p.reject("Purchase canceled by user");
                    } else {
                        p.reject("launchBillingFlow failed: " + result.getDebugMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "launchBillingFlow ui", e);
            PluginCall p = pendingPurchaseCall;
            pendingPurchaseCall = null;
            // Falls back to the parameter when the field is already empty, so the exception still
            // reaches a caller.
            safeReject(p != null ? p : call, e.getMessage() != null ? e.getMessage() : "launchBillingFlow failed");
        }
    }

    /**
     * Result shape is {purchases: [...], purchase: first} and the purchase key appears only when
     * the list is non-empty; with a null call the same object is emitted as a purchaseUpdated
     * event. JSArray is a JSONArray subclass, which is why it can be held as one.
     */
    private void resolvePurchasesList(PluginCall call, List<Purchase> purchases) {
        try {
            JSONArray arr = new JSArray();
            if (purchases != null) {
                for (Purchase p : purchases) arr.put(purchaseToJs(p));
            }

            JSObject out = new JSObject();
            out.put("purchases", arr);

            if (purchases != null && !purchases.isEmpty()) {
                out.put("purchase", purchaseToJs(purchases.get(0)));
            }

            if (call != null) call.resolve(out);
            else notifyListeners("purchaseUpdated", out);
        } catch (Exception e) {
            Log.w(TAG, "resolvePurchasesList", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "purchase resolve failed");
        }
    }

    /**
     * Null string fields become empty strings and null product ids are skipped; purchaseState is
     * the library's numeric state and purchaseTime is milliseconds since the epoch. A null
     * purchase yields an empty object.
     */
    private JSObject purchaseToJs(Purchase purchase) {
        JSObject po = new JSObject();
        if (purchase == null) return po;

        po.put("orderId", purchase.getOrderId() != null ? purchase.getOrderId() : "");
        po.put("purchaseToken", purchase.getPurchaseToken() != null ? purchase.getPurchaseToken() : "");
        po.put("packageName", purchase.getPackageName() != null ? purchase.getPackageName() : "");
        po.put("purchaseState", purchase.getPurchaseState());
        po.put("isAcknowledged", purchase.isAcknowledged());
        po.put("purchaseTime", purchase.getPurchaseTime());

        JSONArray products = new JSArray();
        List<String> ids = purchase.getProducts();
        if (ids != null) for (String id : ids) if (id != null) products.put(id);
        po.put("products", products);

        return po;
    }

    /**
     * Echoes the token the library reports back, falling back to the token that was requested when
     * the callback passes none.
     */
    public void consumeResult(PluginCall call, String purchaseToken, BillingResult result, String token) {
        try {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("consume failed: " + result.getDebugMessage());
                return;
            }
            JSObject out = new JSObject();
            out.put("ok", true);
            out.put("purchaseToken", (token != null) ? token : purchaseToken);
            call.resolve(out);
        } catch (Exception e) {
            safeReject(call, e.getMessage());
        }
    }

    public void consumePurchaseWith(String purchaseToken, PluginCall call, BillingClient client) {
        try {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            // Consuming removes ownership of the purchase, which lets the same one-time product be
            // bought again.
            client.consumeAsync(params, (result, token) -> consumeResult(call, purchaseToken, result, token));
        } catch (Exception e) {
            Log.w(TAG, "consumePurchase", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "consume failed");
        }
    }

    public void acknowledgePurchaseWith(String purchaseToken, PluginCall call, BillingClient client) {
        try {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            // Acknowledging keeps ownership of the purchase; the result is settled in
            // acknowledgeResult.
            client.acknowledgePurchase(params, result -> acknowledgeResult(call, result));
        } catch (Exception e) {
            Log.w(TAG, "acknowledgePurchase", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "acknowledge failed");
        }
    }

    public void acknowledgeResult(PluginCall call, BillingResult billingResult) {
        try {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                call.reject("acknowledge failed: " + billingResult.getDebugMessage());
                return;
            }
            JSObject out = new JSObject();
            out.put("ok", true);
            call.resolve(out);
        } catch (Exception e) {
            safeReject(call, e.getMessage());
        }
    }

    /**
     * Resolves with every owned INAPP purchase the query returns, not only the product whose
     * launch reported ITEM_ALREADY_OWNED; both failure messages carry the ITEM_ALREADY_OWNED
     * prefix.
     */
    public void recoverResult(PluginCall call, BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (call != null) call.reject("ITEM_ALREADY_OWNED: could not recover purchase");
                return;
            }
            if (purchases == null || purchases.isEmpty()) {
                if (call != null) call.reject("ITEM_ALREADY_OWNED: no pending purchase found");
                return;
            }
            resolvePurchasesList(call, purchases);
        } catch (Exception e) {
            Log.w(TAG, "recoverOwnedPurchases", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "recover failed");
        }
    }

    /**
     * Logs the response and the returned count, with -1 standing for a null list. Each returned
     * product is cached and mapped; missing ids are checked against the whole cache, so an id
     * cached by an earlier query is not reported even if absent now. For requested [a, b] with
     * only a returned and b never cached, missingProductIds is [b].
     */
    public void queryProductsResult(PluginCall call, JSArray productIds, BillingResult billingResult, List<ProductDetails> list) {
        try {
            int code = billingResult.getResponseCode();
            Log.i(TAG, "queryProducts responseCode=" + code + " msg=" + billingResult.getDebugMessage() + " returned=" + (list != null ? list.size() : -1));

            if (code != BillingClient.BillingResponseCode.OK) {
                call.reject("queryProducts failed: " + billingResult.getDebugMessage());
                return;
            }

            JSONArray outProducts = new JSArray();
            JSONArray missing = new JSArray();

            if (list != null) {
                for (ProductDetails p : list) {
                    detailsCache.put(p.getProductId(), p);

                    JSObject o = new JSObject();
                    o.put("productId", p.getProductId());
                    o.put("title", p.getTitle());
                    o.put("description", p.getDescription());

                    // Products without a one-time offer are still returned, but without price
                    // fields, and launching them is later rejected by startBillingFlow.
                    if (p.getOneTimePurchaseOfferDetails() != null) {
                        o.put("price", p.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        // Micros are the price times 1,000,000; a price of 0.99 is reported as
                        // 990000.
                        o.put("priceAmountMicros", p.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        o.put("currencyCode", p.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    } else {
                        Log.w(TAG, "product has no OneTimePurchaseOfferDetails: " + p.getProductId());
                    }

                    outProducts.put(o);
                }
            }

            for (int i = 0; i < productIds.length(); i++) {
                String id = productIds.optString(i, "");
                if (id == null || id.isEmpty()) continue;
                if (!detailsCache.containsKey(id)) missing.put(id);
            }

            JSObject ret = new JSObject();
            ret.put("products", outProducts);
            ret.put("missingProductIds", missing);
            call.resolve(ret);
        } catch (Exception e) {
            Log.w(TAG, "queryProducts callback", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "queryProducts failed");
        }
    }

    /**
     * Errors from endConnection are swallowed so the state is still cleared and
     * super.handleOnDestroy still runs.
     */
    @Override
    public void handleOnDestroy() {
        try {
            if (billingClient != null) billingClient.endConnection();
        } catch (Throwable ignored) {
        }
        billingClient = null;
        pendingPurchaseCall = null;
        detailsCache.clear();
        super.handleOnDestroy();
    }

    /**
     * A failed query rejects with the debug message; an OK result resolves through
     * resolvePurchasesList, and an empty result gives an empty purchases array with no purchase
     * key.
     */
    public void queryPurchasesWith(PluginCall call, BillingClient client) {
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            client.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        safeReject(call, "queryPurchases failed: " + result.getDebugMessage());
                        return;
                    }
                    resolvePurchasesList(call, purchases);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "queryPurchases", e);
            safeReject(call, e.getMessage() != null ? e.getMessage() : "queryPurchases failed");
        }
    }

}
