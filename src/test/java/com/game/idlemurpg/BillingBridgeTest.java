/*
 * Drives BillingBridge through page messages against StoreBackend, whose products and owned
 * purchases are reset before each test and filled by the helpers here. call sends a message and
 * waits for its answer, while post returns a handle for page.await, which lets two launches be in
 * flight at once. data and error assert the answer's success flag and unwrap its data or its error
 * message. In these tests every launch that opens the purchase sheet ends with the canceled
 * message, so nothing is ever bought.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreBackend;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BillingBridge jobs, through the page's bridge messages, against the unpaid Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class BillingBridgeTest {
    /**
     * The error message a launch rejects with when the opened purchase sheet is canceled.
     */
    private static final String CANCELED = "Purchase canceled by user";

    private PageHarness page;

    @Before
    public void setUp() {
        // Empties the store before the page starts, so the bridge begins against no products and
        // no owned purchases.
        StoreBackend.reset();
        page = PageHarness.start();
    }

    /**
     * Registers one product priced $1.99, which is 1990000 micros in USD; queryProducts hands
     * these fields back unchanged.
     */
    private static void addGems() {
        StoreBackend.addProduct(new ProductDetails("gems", "Gems", "A pouch of gems",
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1990000L, "USD")));
    }

    /**
     * An owned purchase of one product under the given token, with fixed order id, package and a
     * purchase time of 1000.
     */
    private static Purchase owned(String product, String token) {
        return new Purchase("GPA.1", token, "com.game.idlemurpg", Collections.singletonList(product), 1000L);
    }

    private JSONObject call(String method, String options) throws Exception {
        return page.call("BillingBridge", method, new JSONObject(options));
    }

    private String post(String method, String options) throws Exception {
        return page.post("BillingBridge", method, new JSONObject(options));
    }

    /**
     * On a wrong outcome the whole answer becomes the failure message, showing what the bridge
     * actually sent.
     */
    private static JSONObject data(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    @Test
    public void initBillingAnswersReadyOnceConnected() throws Exception {
        assertTrue(data(call("initBilling", "{}")).getBoolean("ready"));
    }

    @Test
    public void queryProductsListsKnownProductsAndReportsMissingIds() throws Exception {
        addGems();
        // Of the three ids the blank one is dropped, gems is found and coins is unknown, so one
        // product comes back and only coins is listed as missing.
        JSONObject out = data(call("queryProducts", "{productIds:['gems','', 'coins']}"));
        JSONObject gems = out.getJSONArray("products").getJSONObject(0);
        assertEquals(1, out.getJSONArray("products").length());
        assertEquals("Gems", gems.getString("title"));
        assertEquals("A pouch of gems", gems.getString("description"));
        assertEquals("$1.99", gems.getString("price"));
        assertEquals(1990000L, gems.getLong("priceAmountMicros"));
        assertEquals("USD", gems.getString("currencyCode"));
        assertEquals("[\"coins\"]", out.getJSONArray("missingProductIds").toString());

        // An empty or absent list is refused outright; a list of only blank ids gets past that
        // check and fails once the blanks are dropped.
        assertEquals("productIds required", error(call("queryProducts", "{productIds:[]}")));
        assertEquals("productIds required", error(call("queryProducts", "{}")));
        assertEquals("No valid productIds", error(call("queryProducts", "{productIds:['']}")));
    }

    @Test
    public void launchBillingFlowQueriesProductAndIsNeverPaid() throws Exception {
        addGems();
        // Not queried before: the launch looks the product up, opens the sheet, and the user cancels.
        assertEquals(CANCELED, error(call("launchBillingFlow", "{productId:'gems'}")));
        // The canceled flow left nothing owned.
        assertEquals(0, data(call("queryPurchases", "{}")).getJSONArray("purchases").length());

        // An id the store does not know rejects with its own message rather than the cancel
        // message.
        assertEquals("Product not available — please report to the Development Team.",
                error(call("launchBillingFlow", "{productId:'coins'}")));
        assertEquals("productId required", error(call("launchBillingFlow", "{}")));
    }

    @Test
    public void secondPurchaseIsRefusedWhileOneIsPending() throws Exception {
        addGems();
        call("initBilling", "{}");
        // Both launches are posted before either is awaited, so the second arrives while the first
        // still holds the purchase slot.
        String first = post("launchBillingFlow", "{productId:'gems'}");
        String second = post("launchBillingFlow", "{productId:'gems'}");
        assertEquals("Another purchase is in progress", error(page.await(second)));
        assertEquals(CANCELED, error(page.await(first)));
        // The settled purchase frees the slot.
        assertEquals(CANCELED, error(call("launchBillingFlow", "{productId:'gems'}")));
    }

    @Test
    public void alreadyOwnedProductResolvesWithTheOwnedPurchase() throws Exception {
        addGems();
        // With the product already owned, the launch succeeds without a sheet, returning that
        // purchase and the list of everything owned.
        StoreBackend.addOwned(owned("gems", "tok-1"));
        JSONObject out = data(call("launchBillingFlow", "{productId:'gems'}"));
        assertEquals("tok-1", out.getJSONObject("purchase").getString("purchaseToken"));
        assertEquals(1, out.getJSONArray("purchases").length());
    }

    @Test
    public void purchasesAreQueriedAcknowledgedAndConsumedFromWhatIsOwned() throws Exception {
        // With nothing owned the answer has an empty list and no purchase key at all.
        JSONObject none = data(call("queryPurchases", "{}"));
        assertEquals(0, none.getJSONArray("purchases").length());
        assertFalse(none.has("purchase"));

        StoreBackend.addOwned(owned("gems", "tok-1"));
        // Acknowledging marks the owned purchase, and the next query shows it as acknowledged with
        // its product list.
        assertTrue(data(call("acknowledgePurchase", "{purchaseToken:'tok-1'}")).getBoolean("ok"));
        JSONObject p = data(call("queryPurchases", "{}")).getJSONObject("purchase");
        assertEquals("tok-1", p.getString("purchaseToken"));
        assertTrue(p.getBoolean("isAcknowledged"));
        assertEquals("[\"gems\"]", p.getJSONArray("products").toString());

        // Consuming removes the purchase, so a second consume and a later acknowledge both fail;
        // empty or absent tokens get their own message.
        assertEquals("tok-1", data(call("consumePurchase", "{purchaseToken:'tok-1'}")).getString("purchaseToken"));
        assertTrue(error(call("consumePurchase", "{purchaseToken:'tok-1'}")).startsWith("consume failed"));
        assertTrue(error(call("acknowledgePurchase", "{purchaseToken:'tok-1'}")).startsWith("acknowledge failed"));
        assertEquals("purchaseToken required", error(call("consumePurchase", "{purchaseToken:''}")));
        assertEquals("purchaseToken required", error(call("acknowledgePurchase", "{}")));
    }

    @Test
    public void purchaseUpdateWithNoWaitingCallBecomesAnEvent() throws Exception {
        // Both listeners are added first; with no launch waiting, the store's updates have no call
        // to settle and go out as events.
        call("addListener", "{eventName:'purchaseUpdated'}");
        call("addListener", "{eventName:'purchaseFailed'}");
        call("initBilling", "{}");

        StoreBackend.sendUpdate(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(owned("gems", "tok-2")));
        assertEquals("tok-2", page.awaitEvent("purchaseUpdated").getJSONObject("purchase").getString("purchaseToken"));

        // A non-OK response carrying no purchases becomes a purchaseFailed event.
        StoreBackend.sendUpdate(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        assertNotNull(page.awaitEvent("purchaseFailed"));
    }
}
