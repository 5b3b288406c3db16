/*
 * Checks the coin exchange, balance query and gift transfer of TransactionSdk against StubServer,
 * whose address goes into the system property glive.server before LiveApplication.initSdks runs.
 * The user helper writes accounts and tokens straight into server.state, so each test sets up
 * balances without network calls and later reads them back from the same state. Callbacks turn
 * results into strings in answer, and awaitAnswer pumps the main looper until one appears, then
 * clears it.
 */
package com.tortetix.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cs.glive.LiveApplication;
import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.callback.ResultCallback;
import com.tortetix.transaction.callback.SimpleCallback;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionSdkTest {
    /**
     * Kept as a field because the tests seed users into server.state and read balances back from
     * it.
     */
    private StubServer server;

    /** The last answer a call gave: "ok a b c" or "error code". */
    private String answer;

    /**
     * The order id is dropped; only the source and target balances end up in the string.
     */
    private final ResultCallback exchangeAnswer = new ResultCallback() {
        @Override
        public void onSuccess(String orderId, String srcBalance, String tarBalance) {
            answer = "ok " + srcBalance + " " + tarBalance;
        }

        @Override
        public void onError(int code, String error, Exception e) {
            answer = "error " + error;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("glive.server", server.baseUrl());
        LiveApplication.initSdks(RuntimeEnvironment.getApplication());
    }

    /** A signed-in user of the server stand-in with these balances; returns the token. */
    private String user(String id, long coins, long diamonds) throws Exception {
        // The user entry and its token are written under the state object's monitor, and the token
        // "token-" followed by the id is what the SDK calls pass.
        synchronized (server.state) {
            server.state.users.put(id, new JSONObject().put("user_id", id).put("gold_coin", coins).put("diamond", diamonds));
            server.state.tokens.put("token-" + id, id);
        }
        return "token-" + id;
    }

    /**
     * Polls every 10 ms for up to ten seconds, running queued main-looper tasks each time, and
     * clears answer before returning it.
     */
    private String awaitAnswer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answer == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(10);
        }
        String a = answer;
        answer = null;
        return a;
    }

    @Test
    public void exchangingDiamondsForCoinsChangesBothBalances() throws Exception {
        String token = user(server.state.newId(), 7, 120);
        TransactionSdk.exchangeCoins(token, "diamond", "gold_coin", 100, "100Diamonds", "", "100Coins", "", exchangeAnswer);
        // 120 diamonds minus 100 leaves 20, and 7 coins plus 100 gives 107, so this exchange is
        // one diamond for one coin.
        assertEquals("ok 20 107", awaitAnswer());

        // The callback flattens the first two entries of the returned JSON array, which the test
        // expects as gold_coin first, then diamond.
        TransactionSdk.queryBalance(token, "", 15, new SimpleCallback() {
            @Override
            public void onSuccess(String balances) {
                try {
                    JSONArray list = new JSONArray(balances);
                    answer = list.getJSONObject(0).getString("vcoin_name") + "=" + list.getJSONObject(0).getLong("balance")
                            + " " + list.getJSONObject(1).getString("vcoin_name") + "=" + list.getJSONObject(1).getLong("balance");
                } catch (Exception e) {
                    answer = e.toString();
                }
            }

            @Override
            public void onError(int code, String error, Exception e) {
                answer = "error " + error;
            }
        });
        assertEquals("gold_coin=107 diamond=20", awaitAnswer());
    }

    @Test
    public void anExchangeIsRefusedWithTooFewDiamondsOrOffThePackages() throws Exception {
        String id = server.state.newId();
        String token = user(id, 0, 60);
        TransactionSdk.exchangeCoins(token, "diamond", "gold_coin", 100, "", "", "", "", exchangeAnswer);
        // 100 diamonds against a balance of 60 gives BALANCE_NO_ENOUGH.
        assertEquals("error BALANCE_NO_ENOUGH", awaitAnswer());
        TransactionSdk.exchangeCoins(token, "diamond", "gold_coin", 60, "", "", "", "", exchangeAnswer);
        // 60 is covered by the balance yet is still refused, with INVALID_VCOIN.
        assertEquals("error INVALID_VCOIN", awaitAnswer());
        TransactionSdk.exchangeCoins("no-such-token", "diamond", "gold_coin", 50, "", "", "", "", exchangeAnswer);
        assertEquals("error INVALID_AUTH_TOKEN", awaitAnswer());
        // None of the three refused calls changed the diamond balance.
        assertEquals(60, server.state.user(id).getLong("diamond"));
    }

    @Test
    public void aGiftMovesTheSendersCoinsToTheReceiversDiamondsUnlessTheyFallShort() throws Exception {
        String sender = server.state.newId();
        String anchor = server.state.newId();
        String token = user(sender, 30, 0);
        user(anchor, 0, 5);
        DetailCallback gift = new DetailCallback() {
            @Override
            public void onDetailSuccess(String tranId, String balance, String time) {
                answer = "ok " + balance;
            }

            @Override
            public void onError(int code, String error, Exception e) {
                answer = "error " + error;
            }
        };
        // The receiver is named through room_id inside the attach JSON, not through a separate
        // argument.
        String attach = new JSONObject().put("room_id", anchor).put("gift_id", "rose").toString();
        TransactionSdk.transformCoins(token, "gold_coin", "diamond", 20, "0", "Send Gift", "", "Receive Gift", "", attach, false, gift);
        // The sender's 30 coins drop to 10, and the anchor's diamonds rise from 5 to 25 by the 20
        // sent.
        assertEquals("ok 10", awaitAnswer());
        assertEquals(25, server.state.user(anchor).getLong("diamond"));

        TransactionSdk.transformCoins(token, "gold_coin", "diamond", 20, "0", "Send Gift", "", "Receive Gift", "", attach, false, gift);
        // Only 10 coins are left, so a second gift of 20 is refused, and both balances stay as
        // they were.
        assertEquals("error BALANCE_NO_ENOUGH", awaitAnswer());
        assertEquals(10, server.state.user(sender).getLong("gold_coin"));
        assertEquals(25, server.state.user(anchor).getLong("diamond"));
    }
}
