/*
 * Tests the MyketPurchase plugin through WebApp's bridge calls, with the IabHelper stub deciding
 * whether each purchase is paid. The helpers wrap one plugin method each, and assertRejected
 * checks the success flag, error message and error code of a failed answer. The tests cover a
 * purchase that is listed and then consumed, a canceled purchase, blank arguments, a product
 * outside the listed SKUs, and a second purchase started while the first is still open.
 */
package io.openfront.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.myket.billingclient.IabHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyketPurchaseTest {
    private final WebApp app = new WebApp();

    private JSONObject purchase(String productId, boolean paid) throws Exception {
        // The flag covers only the next launchPurchaseFlow, which resets it, so each purchase sets
        // its own outcome.
        IabHelper.setNextPurchasePaid(paid);
        return app.call("MyketPurchase", "purchaseProduct", "{\"productId\":\"" + productId + "\"}");
    }

    private JSONArray purchases() throws Exception {
        // Returns the answer's data.purchases; if either key is missing, a JSONException is thrown
        // and the test fails.
        return app.call("MyketPurchase", "getPurchasedProducts", "{}").getJSONObject("data").getJSONArray("purchases");
    }

    private JSONObject consume(String token) throws Exception {
        return app.call("MyketPurchase", "consumePurchase", "{\"purchaseToken\":\"" + token + "\"}");
    }

    private static void assertRejected(JSONObject answer, String message, String code) throws Exception {
        assertFalse(answer.getBoolean("success"));
        JSONObject error = answer.getJSONObject("error");
        assertEquals(message, error.getString("message"));
        // optString with a null fallback lets a rejection that carries no code match an expected
        // null, as in emptyArgumentsReject.
        assertEquals(code, error.optString("code", null));
    }

    @Test
    public void paidPurchaseIsListedThenConsumed() throws Exception {
        JSONObject bought = purchase("coin10k", true).getJSONObject("data");
        assertEquals("coin10k", bought.getString("productId"));
        String token = bought.getString("purchaseToken");

        JSONArray listed = purchases();
        assertEquals(1, listed.length());
        // Comparing the serialised JSON requires the listed entry to have the same fields and
        // values, in the same order, as the purchase answer.
        assertEquals(bought.toString(), listed.getJSONObject(0).toString());

        assertTrue(consume(token).getBoolean("success"));
        assertEquals(0, purchases().length());
        // Once consumed, the token is unknown, so consuming it again must be rejected rather than
        // succeed twice.
        assertRejected(consume(token), "Purchase not found", "consume_failed");
    }

    @Test
    public void unpaidPurchaseIsCanceled() throws Exception {
        // The stub answers an unpaid launch with response -1005, which the plugin must report with
        // the canceled code.
        assertRejected(purchase("coin100k", false), "User canceled", "canceled");
    }

    @Test
    public void emptyArgumentsReject() throws Exception {
        // A single space counts as missing, just like the empty token below, and neither rejection
        // carries a code.
        assertRejected(purchase(" ", false), "productId is required", null);
        assertRejected(consume(""), "purchaseToken is required", null);
    }

    @Test
    public void purchaseOutsideCoinSkusIsNotListed() throws Exception {
        // The purchase succeeds, but the stub lists only owned SKUs named in the query, so vip
        // never appears.
        assertTrue(purchase("vip", true).getBoolean("success"));
        assertEquals(0, purchases().length());
    }

    @Test
    public void secondPurchaseWhileFirstIsOpenRejects() throws Exception {
        // send never runs the main looper, so the stub's posted answer stays queued and its first
        // purchase stays in progress while the second is tried.
        app.send("MyketPurchase", "purchaseProduct", "{\"productId\":\"coin1M\"}");
        assertRejected(app.call("MyketPurchase", "purchaseProduct", "{\"productId\":\"coin3M\"}"),
                "Purchase already in progress", "purchase_failed");
    }
}
