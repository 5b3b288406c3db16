/*
 * Runs GomoPayApi's pay flow end to end against the in-process StubServer, whose shared state
 * holds users, tokens and orders. setUp points the app's server setting at a fresh server,
 * initialises the SDKs and registers a new user with a token. Each test then starts a Google Play
 * purchase or an order query and waits in await, which keeps idling the main looper until a
 * listener or callback reports. The test itself plays the store: installStore makes the purchase
 * intent resolvable, and storeAnswersPaid answers through GomoPayApi.onActivityResult. That answer
 * uses request code 17, the same code buy starts each purchase with.
 */
package com.tortetix.gomopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cs.glive.LiveApplication;
import com.tortetix.gomopay.googlepay.core.BillingClient;
import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.utils.PayHttpApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GomoPayApiTest {
    private StubServer server;
    private Activity activity;
    private String token;
    /**
     * The user's JSON object as the server stores it; tests read gold_coin from it directly to see
     * credits without another request.
     */
    private JSONObject user;

    /** What a pay flow told its listener. */
    private static class Outcome implements GooglePayListener {
        /**
         * Set by onOrderSuccess once the order exists, before any payment outcome.
         */
        PayRequest ordered;
        PayRequest paid;
        GooglePayResult failure;

        @Override
        public void onOrderSuccess(PayRequest payRequest) {
            ordered = payRequest;
        }

        @Override
        public void onPaySuccess(PayRequest payRequest) {
            paid = payRequest;
        }

        @Override
        public void onPayFailure(PayRequest payRequest, GooglePayResult result) {
            failure = result;
        }

        /**
         * A flow counts as finished once it has paid or failed; an order alone is not an end.
         */
        boolean done() {
            return paid != null || failure != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("glive.server", server.baseUrl());
        LiveApplication.initSdks(RuntimeEnvironment.getApplication());
        // The new id names the user, and with a prefix it also forms that user's token.
        String id = server.state.newId();
        token = "token-" + id;
        user = new JSONObject().put("user_id", id);
        // The user and token are added under the state's own lock, so anything else locking the
        // state sees both entries or neither.
        synchronized (server.state) {
            server.state.users.put(id, user);
            server.state.tokens.put(token, id);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls done about every 10 ms, running the main looper's queued tasks in between so callbacks
     * posted there get delivered. It fails after 15 seconds of wall time. The condition is checked
     * before the first idle, so one that already holds returns at once.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(10);
        }
    }

    private Outcome buy(String productId) throws Exception {
        final Outcome outcome = new Outcome();
        // Request code 17 must match the one storeAnswersPaid passes to onActivityResult, or the
        // answer would not reach this purchase.
        GomoPayApi.payWithGooglePlay(activity, 17, TranPurpose.VCOIN_RECHARGE,
                new PayRequest(token, productId, 99, "coins"), outcome);
        return outcome;
    }

    /** Acts as the store: answers the purchase the billing client asked for. */
    private void storeAnswersPaid(String purchaseToken) throws Exception {
        // Waits until the billing client has started its purchase activity for result, then takes
        // that intent to copy its sku and payload.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The purchase echoes the requested sku and developer payload. Its orderId is "GPA."
        // followed by the token, the same form the duplicate check below sends.
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + purchaseToken)
                .put("packageName", activity.getPackageName()).put("productId", asked.getStringExtra("sku"))
                .put("developerPayload", asked.getStringExtra("payload")).put("purchaseToken", purchaseToken);
        // Answers with RESULT_OK, response code 0 and the purchase data, and the flow goes on to
        // verify it with the server.
        GomoPayApi.onActivityResult(17, Activity.RESULT_OK, new Intent()
                .putExtra(BillingClient.RESPONSE_CODE, 0)
                .putExtra(BillingClient.PURCHASE_DATA, purchase.toString()));
    }

    /**
     * Registers an activity with a filter for the purchase action and the default category, so the
     * billing intent resolves; without this the send fails, as the first test shows.
     */
    private void installStore() {
        ComponentName store = new ComponentName(activity.getPackageName(), "StoreActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(BillingClient.ACTION_PURCHASE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void buyingCoinsWithoutAStoreStaysUnpaidAndCreditsNothing() throws Exception {
        final Outcome outcome = buy("coins_60");
        // No store is installed, so the purchase intent cannot be sent and the flow ends in
        // failure.
        await(outcome::done);

        assertNotNull("the order is made first", outcome.ordered);
        assertNull(outcome.paid);
        assertEquals("PAYHELPER_SEND_INTENT_FAILED", outcome.failure.getMessage());
        assertEquals(0, user.optLong("gold_coin"));
        // The order made before the failed payment stays on the server, marked unsuccessful, and
        // no coins are credited.
        List<JSONObject> orders = orders();
        assertEquals(1, orders.size());
        assertFalse(orders.get(0).getBoolean("success"));
    }

    @Test
    public void aStorePurchaseIsVerifiedOnceAndCreditedWithTheFirstRechargeBonusOnce() throws Exception {
        installStore();
        Outcome first = buy("coins_60");
        storeAnswersPaid("purchase-a");
        await(first::done);
        assertNull(first.failure);
        // The first recharge credits the product's 60 coins plus a first-recharge bonus of 30.
        assertEquals(60 + 30, user.optLong("gold_coin"));

        Outcome second = buy("coins_60");
        storeAnswersPaid("purchase-b");
        await(second::done);
        assertNull(second.failure);
        // The second purchase of the same product credits only its 60, for a total of 150.
        assertEquals(90 + 60, user.optLong("gold_coin"));

        // the same store purchase does not pay a second order
        String tranId = second.paid.getCustomerOrderId();
        // Verifies purchase-b again with the second order's transaction id. The server refuses
        // with DUPLICATE_TRAN_ORDER and the balance stays at 150.
        JSONObject again = new JSONObject(PayHttpApi.verifyGooglePurchase("", token, "GPA.purchase-b",
                activity.getPackageName(), "inapp", "coins_60", null, "purchase-b", "", tranId).getBody());
        assertEquals("DUPLICATE_TRAN_ORDER", again.getJSONObject("error_result").getString("error_code"));
        assertEquals(150, user.optLong("gold_coin"));
    }

    @Test
    public void aPurchaseWithoutTokenOrAccountFailsBeforeAnyOrder() throws Exception {
        Outcome outcome = new Outcome();
        // An empty token makes the flow fail with TOKEN_NULL, and no order is recorded on the
        // server.
        GomoPayApi.payWithGooglePlay(activity, 17, TranPurpose.VCOIN_RECHARGE,
                new PayRequest("", "coins_60", 99, "coins"), outcome);
        await(outcome::done);
        assertEquals("TOKEN_NULL", outcome.failure.getErrorCode());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void orderRecordsComePageByPageUntilTheLast() throws Exception {
        // With no store installed, each purchase fails after its order is made, leaving three
        // order records.
        for (int i = 0; i < 3; i++) {
            Outcome outcome = buy("coins_300");
            await(outcome::done);
        }
        final List<String> pages = new ArrayList<>();
        final List<String> seen = new ArrayList<>();
        PayCallback collect = new PayCallback() {
            @Override
            public void onSuccess(String orders, String next) {
                try {
                    JSONArray list = new JSONArray(orders);
                    for (int i = 0; i < list.length(); i++) {
                        seen.add(list.getJSONObject(i).getString("tran_id"));
                    }
                } catch (Exception e) {
                    // A parse error inside the callback is rethrown as an AssertionError so it
                    // fails the test.
                    throw new AssertionError(e);
                }
                pages.add(next);
            }

            @Override
            public void onFailure(int type, String code, Exception exception) {
                pages.add("failed " + code);
            }
        };
        // Asks for the first page of at most 2 orders; the callback's second argument is the query
        // for the next page.
        GomoPayApi.submitOrder(token, 0, 0, "", 2, collect);
        await(() -> pages.size() == 1);
        // Three orders with page size 2 leave one more, so the next query starts at cursor 2.
        assertEquals("cursor=2&size=2", pages.get(0));
        GomoPayApi.queryOrder(token, pages.get(0), collect);
        await(() -> pages.size() == 2);
        // An empty next query marks the last page.
        assertEquals("", pages.get(1));
        assertEquals(3, seen.size());
        // Across both pages the three tran_ids are distinct, so no order appears on both pages.
        assertEquals(3, new HashSet<>(seen).size());
    }

    /** The user's orders as the gateway lists them. */
    private List<JSONObject> orders() throws Exception {
        final List<JSONObject> orders = new ArrayList<>();
        final boolean[] done = {false};
        // Fetches one page of up to 50 orders, enough for every test here. If the request fails,
        // the list comes back empty.
        GomoPayApi.submitOrder(token, 0, 0, "", 50, new PayCallback() {
            @Override
            public void onSuccess(String list, String next) {
                try {
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        orders.add(array.getJSONObject(i));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                done[0] = true;
            }

            @Override
            public void onFailure(int type, String code, Exception exception) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return orders;
    }
}
