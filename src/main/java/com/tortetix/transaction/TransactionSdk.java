/*
 * Static entry point that loads configuration, sets up logging and a connectivity receiver, then
 * forwards coin operations to VcoinClient. init must run first, because it stores the context that
 * setTestMode, queryBalance and the background worker read. queryBalance first replays any orders
 * saved in LiveOrderStore on a worker thread, making one blocking call per order. Only then does
 * it fetch the balance, and it reports a timeout or network error on the main thread instead.
 */
package com.tortetix.transaction;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.callback.ResultCallback;
import com.tortetix.transaction.callback.SimpleCallback;
import com.tortetix.transaction.callback.TimedCallback;
import com.tortetix.transaction.device.EventReporter;
import com.tortetix.transaction.order.LiveOrderStore;
import com.tortetix.transaction.order.NetworkConnectChangedReceiver;
import com.tortetix.transaction.util.TransactionLog;
import com.tortetix.transaction.util.VcoinClient;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSdk {
    /**
     * Set by init and null until then.
     */
    public static Context context;
    private static boolean initialized = false;
    /**
     * Bound to the main looper, so errors posted from the worker thread reach callbacks on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static NetworkConnectChangedReceiver networkReceiver;
    private static boolean testMode = false;

    public static Context getContext() {
        return context;
    }

    public static void init(Context appContext) {
        // A second call is ignored, even one with a different context.
        if (!initialized) {
            context = appContext;
            AccountConfig.loadConfig(appContext);
            // Logging is switched on when a transactionsdk directory exists at the external
            // storage root; otherwise the current setting is kept.
            if (new File(Environment.getExternalStorageDirectory() + "/transactionsdk").exists()) {
                setLogEnabled(true);
            }
            registerNetworkReceiver(appContext);
            TransactionLog.debug("transactionsdk init success");
            // Set last, so if loadConfig throws, the SDK stays uninitialized and a later init
            // tries again.
            initialized = true;
        }
    }

    private static void registerNetworkReceiver(Context appContext) {
        networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        appContext.registerReceiver(networkReceiver, intentFilter);
    }

    public static void setLogEnabled(boolean enabled) {
        TransactionLog.setEnabled(enabled);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Loads the stage test resource when flag is true and the normal one when it is false, and
     * sets VcoinClient's sandbox the same way. A long toast is shown only when test mode is
     * entered.
     */
    public static void setTestMode(boolean flag) {
        if (flag) {
            Toast.makeText(context, "转账 SDK 进入测试环境", 1).show();
        }
        AccountConfig.loadConfig(context, flag);
        VcoinClient.setSandbox(flag);
        testMode = flag;
    }

    public static void storeRecord(String memo) {
        EventReporter.storeRecord(memo);
    }

    public static void transformCoins(String originCoinName, String targetCoinName, String transformInAmount, int orderExpireTime, String clientRecord0, String clientRecord1, String clientRecord2, String clientRecord3, String clientRecord4, String attachInfo, boolean updateBalance, DetailCallback resultCallback) {
        // A fresh random UUID string is passed on each call, so identical calls still send
        // different values.
        VcoinClient.transformCoins(originCoinName, targetCoinName, transformInAmount, orderExpireTime, UUID.randomUUID().toString(), clientRecord0, clientRecord1, clientRecord2, clientRecord3, clientRecord4, attachInfo, updateBalance, false, resultCallback);
    }

    public static void consumeCoins(String coinName, String coinAmount, int orderExpireTime, String clientTransId, String clientRecord, String attachInfo, boolean updateBalance, TimedCallback callback) {
        VcoinClient.consumeCoins(coinName, coinAmount, orderExpireTime, clientTransId, clientRecord, attachInfo, updateBalance, callback);
    }

    public static void exchangeCoins(String orderId, String exchangeInCoinName, String exchangeInAmount, int expireTime, String clientTransId, String clientRecord0, String clientRecord1, String attachInfo, ResultCallback callback) {
        VcoinClient.exchangeCoins(orderId, exchangeInCoinName, exchangeInAmount, expireTime, clientTransId, clientRecord0, clientRecord1, attachInfo, callback);
    }

    /**
     * With no saved live orders the balance is queried directly. Otherwise the saved orders are
     * replayed first, and callback may get a timeout or network error instead of a balance.
     */
    public static void queryBalance(String appId, String cashAccont, long timeout, SimpleCallback callback) {
        if (LiveOrderStore.hasLiveOrders(getContext())) {
            processLiveOrders(appId, cashAccont, timeout, callback);
        } else {
            VcoinClient.queryBalance(appId, cashAccont, callback);
        }
    }

    private static void processLiveOrders(final String appId, final String cashAccont, long timeout, SimpleCallback callback) {
        final long expire = timeout;
        final SimpleCallback simpleCallback = callback;
        new Thread(new Runnable() {
            public void run() {
                // The timeout is measured from when the worker starts running.
                long currentTimeMillis = System.currentTimeMillis();
                JSONArray cachedOrders = LiveOrderStore.getLiveOrders(TransactionSdk.getContext());
                boolean isTransactionSuccess = true;
                boolean isTimeOut = false;
                // Every saved order is attempted, even after a failure or a timeout. A malformed
                // entry is logged and skipped without marking the replay as failed.
                for (int i = 0; i < cachedOrders.length(); i++) {
                    try {
                        JSONObject cachedOrder = cachedOrders.getJSONObject(i);
                        String transactionToken = cachedOrder.optString("transactionToken", "");
                        String srcCoinName = cachedOrder.optString("srcCoinName");
                        String tarCoinName = cachedOrder.optString("tarCoinName");
                        int amount = cachedOrder.optInt("amount", 0);
                        String clientTranId = cachedOrder.optString("clientTranId", "");
                        String clientTranTime = cachedOrder.optString("clientTranTime", "");
                        String srcBody = cachedOrder.optString("srcBody", "");
                        String srcDetail = cachedOrder.optString("srcDetail", "");
                        String tarBody = cachedOrder.optString("targetBody", "");
                        String tarDetail = cachedOrder.optString("targetDetail", "");
                        String attachInfo = cachedOrder.optString("attachInfo", "");
                        long transactionTimespan = System.currentTimeMillis() - currentTimeMillis;
                        // The check runs before each order, never after the last one, and
                        // isTimeOut makes it fire at most once. Example: with a timeout of 3000
                        // and three orders taking 2000 ms each, 2000 < 3000 before the second
                        // order and 4000 >= 3000 before the third. So TIMEOUT_ERROR (-5) is
                        // posted, and the third order is still sent.
                        if (transactionTimespan >= expire && !isTimeOut) {
                            isTimeOut = true;
                            TransactionSdk.mainHandler.post(new Runnable() {
                                public void run() {
                                    if (simpleCallback != null) {
                                        Exception exception = new Exception("TIMEOUT_ERROR");
                                        simpleCallback.onError(-5, "TIMEOUT_ERROR", exception);
                                    }
                                }
                            });
                        }
                        // transformCoinsSync blocks this worker thread, and a false result from
                        // any single order marks the whole replay as failed.
                        if (!VcoinClient.transformCoinsSync(transactionToken, srcCoinName, tarCoinName, amount, clientTranId, clientTranTime, srcBody, srcDetail, tarBody, tarDetail, attachInfo)) {
                            isTransactionSuccess = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // After a timeout nothing more is reported from here. Otherwise the outcome is
                // NETWORK_ERROR (-2) if any order failed, or else the balance query.
                if (!isTransactionSuccess && !isTimeOut) {
                    TransactionSdk.mainHandler.post(new Runnable() {
                        public void run() {
                            if (simpleCallback != null) {
                                Exception exception = new Exception("NETWORK_ERROR");
                                simpleCallback.onError(-2, "NETWORK_ERROR", exception);
                            }
                        }
                    });
                } else if (!isTimeOut) {
                    // Unlike the direct path in queryBalance, this call is made from the worker
                    // thread.
                    VcoinClient.queryBalance(appId, cashAccont, simpleCallback);
                }
            }
        }).start();
    }
}
