/*
 * Wraps the app's coin operations: balance lookup, recharge options, coin exchange, gift sending,
 * a virtual-account request, paid barrage messages and exchange rates. Balance and exchange first
 * fetch an access token from AccountSdk, hand it to NetworkManager, then call TransactionSdk.
 * Every TransactionSdk call is timed and reported to FirehoseReporter, and EventTracker records a
 * request event plus a success or failure event. Results flow back through caller callbacks,
 * usually held weakly, and balances or recharge settings are also pushed into the shared
 * UserProfile and AbTestManager singletons.
 */
package com.cs.glive.api;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.CoinBalance;
import com.cs.glive.app.live.bean.PayModule;
import com.cs.glive.app.live.bean.RechargeConfig;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkManager.ErrorCallback;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.network.session.SessionStore;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.TokenCallback;
import com.tortetix.transaction.TransactionSdk;
import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.callback.ResultCallback;
import com.tortetix.transaction.callback.SimpleCallback;
import com.tortetix.transaction.callback.TimedCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinApi {
    /**
     * Log tags passed to logInfo in exchangeCoins, one for each outcome.
     */
    private static final String EXCHANGE_COIN_FAIL = "exchange onExchangeCoinFail";
    private static final String EXCHANGE_COIN_SUCCESS = "exchange getBalanceSuccess";

    /**
     * Debug tag used when logging each recharge module and the virtual-account info.
     */
    private static final String TAG = "mycoins";

    /**
     * A null userId returns at once without invoking the callback, so a caller waiting on it never
     * hears back.
     */
    public static void getBalance(String userId, final BalanceCallback callback) {
        if (userId == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        // The callback is held only weakly, so a pending request does not keep it alive. If it is
        // collected first, the result is dropped, though UserProfile balances are still updated.
        final WeakReference<BalanceCallback> callbackRef = new WeakReference<>(callback);
        AccountSdk.getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(final String accessToken) {
                // Times the token fetch alone from startTime. The balance query gets its own
                // timer, balanceReq, below.
                FirehoseReporter.reportApiTimeSince(ServerHosts.tradeHost, startTime, 200, "", "", false,
                    "AccountSdkApi.getAccessToken");
                // The fresh token goes to NetworkManager before the balance query, so both the SDK
                // call and later NetworkManager requests receive the same token.
                NetworkManager.getInstance().setAuthToken(accessToken);
                final long balanceReq = System.currentTimeMillis();
                TransactionSdk.queryBalance(accessToken, userId, 15L, new SimpleCallback() {

                    @Override
                    public void onSuccess(String balance) {
                        LogUtils.logDebug("NetworkRequest", "onSuccess: " + balance);
                        FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                            ServerHosts.tradeHost, (int)(System.currentTimeMillis() - balanceReq), 200, "", "",
                            false, "TransactionSdkApi.balance");
                        EventTracker.getCenter()
                            .track(new EventTracker.AnalyticsEvent("a000_get_balance_succ").setValue(userId));
                        // Keyed by vcoin_name. A repeated name overwrites the earlier one: entries
                        // a=5 then a=7 leave a→7 in both the map and UserProfile. A missing
                        // balance reads as 0 and a missing name as an empty string.
                        Map<String, Long> balanceMap = new HashMap<>(16);
                        // If the response is not valid JSON, the exception is only printed. The
                        // callback still receives whatever was collected, which may be an empty
                        // map.
                        try {
                            JSONArray array = new JSONArray(balance);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                String vcoin_name = jsonObject.optString("vcoin_name");
                                long balanceValue = jsonObject.optLong("balance");
                                balanceMap.put(vcoin_name, balanceValue);
                                UserProfile.getInstance().setBalance(vcoin_name, balanceValue);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        BalanceCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onBalanceLoaded(balanceMap);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                            ServerHosts.tradeHost, (int)(System.currentTimeMillis() - balanceReq), code, msg, "",
                            true, "TransactionSdkApi.balance");
                        EventTracker.getCenter()
                            .track(new EventTracker.AnalyticsEvent("u000_get_balance_fail").setValue(userId));
                        BalanceCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
                // The request event is tracked after the query has been started. If the SDK
                // answers synchronously, the success or failure event is recorded before it.
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("t000_get_balance_req").setValue(userId));
            }

            @Override
            public void onError(int code, String msg) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.tradeHost, startTime, code, msg, "", true,
                    "AccountSdkApi.getAccessToken");
                // Token failures also go to ErrorHandler before the caller hears of them.
                // exchangeCoins skips this step.
                ErrorHandler.handleErrorCode(code, msg);
                BalanceCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * GETs the recharge configuration and turns each element of tran_provider_modules into a
     * PayModule. The list is passed to AbTestManager and then to the callback. An optional
     * bluepay_va_info object becomes a RechargeConfig stored in AbTestManager.
     */
    public static void loadRechargeOptions(ListCallback<PayModule> callback) {
        final WeakReference<ListCallback<PayModule>> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v2/coins/recharge", true, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                ArrayList<PayModule> ways = new ArrayList<>();

                JSONArray waysArr = result.optJSONArray("tran_provider_modules");
                // When the array is absent, an empty list still flows on to AbTestManager and the
                // callback.
                if (waysArr != null) {
                    for (int i = 0; i < waysArr.length(); i++) {
                        JSONObject objs = waysArr.optJSONObject(i);
                        LogUtils.logDebug(TAG, objs.toString());
                        PayModule payModule = PayModule.fromJson(objs);
                        ways.add(payModule);
                    }
                }

                JSONObject vaInfo = result.optJSONObject("bluepay_va_info");
                if (vaInfo != null) {
                    LogUtils.logDebug(TAG, "vaInfo = " + vaInfo.toString());
                    RechargeConfig config = RechargeConfig.fromJson(vaInfo);
                    AbTestManager.getInstance().setUserInfo(config);
                }

                // Runs even for an empty list, so a response without modules replaces any earlier
                // scene list with an empty one.
                AbTestManager.getInstance().setSceneList(ways);

                ListCallback<PayModule> callback = callbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(ways);
                }
            }

            @Override
            public void onError(int resultCode, String msg, Object... errorParam) {
                ListCallback<PayModule> callback = callbackRef.get();
                if (callback != null) {
                    // Failure is signalled through onPageChanged with the result code, not through
                    // a separate error method. loadExchangeRates uses the same path.
                    callback.onPageChanged(resultCode);
                }
            }
        });
    }

    /**
     * Follows the same token-then-SDK sequence as getBalance, forwarding the exchange parameters
     * to TransactionSdk unchanged. The callback is held weakly.
     */
    public static void exchangeCoins(final String id,
            final String ticket,
            final int coins,
            final String coins_type,
            final String provider,
            final String page,
            final String editId,
            final ExchangeCallback callback) {

        final long startTime = System.currentTimeMillis();
        final WeakReference<ExchangeCallback> callbackRef = new WeakReference<>(callback);
        AccountSdk.getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(final String accessToken) {
                // Measures the token fetch by subtracting startTime by hand and passing the
                // application context, where getBalance uses reportApiTimeSince.
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                    ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), 200, "", "", false,
                    "AccountSdkApi.getAccessToken");
                NetworkManager.getInstance().setAuthToken(accessToken);
                // Restarts the clock so the exchange call is reported separately from the token
                // fetch.
                final long exReq = System.currentTimeMillis();
                TransactionSdk.exchangeCoins(accessToken,
                    id,
                    ticket,
                    coins,
                    coins_type,
                    provider,
                    page,
                    editId,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(String orderId, String balance, String timeStamp) {
                            FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                                ServerHosts.tradeHost, (int)(System.currentTimeMillis() - exReq), 200, "", "",
                                false, "TransactionSdkApi.exchagne");
                            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("a000_exchange_coins_succ"));
                            LogUtils.logInfo(EXCHANGE_COIN_SUCCESS, orderId + " " + balance + " " + timeStamp);
                            ExchangeCallback callback = callbackRef.get();
                            if (callback != null) {
                                // The balance and timestamp strings are parsed only when a
                                // callback is still alive: a balance of "120" becomes 120L. The
                                // coins value passed back is the amount the caller requested, not
                                // a figure read from the response.
                                long balanceLong = Long.parseLong(balance);
                                long time = Long.parseLong(timeStamp);
                                callback.onSuccess(coins, balanceLong, time);
                            }
                        }

                        @Override
                        public void onError(int resultCode, String msg, Exception e) {
                            FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                                ServerHosts.tradeHost, (int)(System.currentTimeMillis() - exReq), resultCode, msg,
                                "", true, "TransactionSdkApi.exchagne");
                            EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("u000_exchange_coins_fail"));
                            LogUtils.logInfo(EXCHANGE_COIN_FAIL, resultCode + " " + e.getMessage());
                            ExchangeCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onError(resultCode, msg);
                            }
                        }
                    });
                // Tracked after the exchange call has been started, just as getBalance does for
                // its query.
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("t000_exchange_coins_req"));
            }

            @Override
            public void onError(int code, String msg) {
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                    ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), code, msg, "", true,
                    "AccountSdkApi.getAccessToken");
                // Token failure goes straight to the callback with the SDK's code and message,
                // with no ErrorHandler call.
                ExchangeCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Receives a map from coin name to balance, built from the balance response, or an error code
     * and message from either the token step or the query.
     */
    public interface BalanceCallback {

        void onBalanceLoaded(Map<String, Long> map);

        void onError(int resultCode, String msg);
    }

    /**
     * onSuccess carries the requested coin amount together with the balance and time parsed from
     * the SDK result.
     */
    public interface ExchangeCallback {

        void onSuccess(int coins, long balance, long time);

        void onError(int resultCode, String msg);
    }

    /**
     * Unlike balance and exchange, no token is fetched here: the caller supplies it. The callback
     * is held strongly, so it stays reachable until the SDK answers. params1 and params2 are used
     * only as the analytics tag and value.
     */
    public static void sendGift(String userId,
            String giftId,
            String token,
            int count,
            String roomId,
            String fromType,
            String anchor,
            String platform,
            String type,
            boolean supportReserve,
            final GiftSendCallback callback,
            String params1,
            String params2) {
        final long startTime = System.currentTimeMillis();
        TransactionSdk.transformCoins(userId,
            giftId,
            token,
            count,
            String.valueOf(System.currentTimeMillis()),
            roomId,
            fromType,
            anchor,
            platform,
            type,
            supportReserve,
            new DetailCallback() {
                @Override
                public void onDetailSuccess(final String orderId, final String balance, final String timeStamp) {
                    // The caller is notified before the timing report and analytics event. The
                    // error path below does the reverse and reports first.
                    if (callback != null) {
                        callback.onSuccess(orderId, balance, timeStamp);
                    }
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), 200, "", "", false,
                        "TransactionSdkApi.transaction");
                    EventTracker.getCenter()
                        .track(new EventTracker.AnalyticsEvent("a000_gift_send_succ").setTag(params1)
                            .setValue(params2));
                }

                @Override
                public void onError(final int resultCode, final String msg, Exception e) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), resultCode, msg, "",
                        true, "TransactionSdkApi.transaction");
                    EventTracker.getCenter()
                        .track(new EventTracker.AnalyticsEvent("u000_gift_send_fail").setTag(params1).setValue(params2));
                    if (callback != null) {
                        callback.onError(resultCode, msg);
                    }
                }
            });
        // The request event is recorded after the transaction has been started, using the same tag
        // and value as the outcome events.
        EventTracker.getCenter()
            .track(new EventTracker.AnalyticsEvent("t000_gift_send_req").setTag(params1).setValue(params2));
    }

    /**
     * POSTs a body of the form {"telephone": …}. A JSONException while building it is only
     * printed, and the request is still sent. Success carries no data to the caller: it only
     * triggers onComplete.
     */
    public static void requestVirtualAccount(String telephone, final ErrorCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telephone", telephone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Weakly held like the other NetworkManager requests, so a collected callback means the
        // outcome is silently dropped.
        WeakReference<ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance()
            .getMainApi()
            .requestPost("/v1/coins/recharge/bluepay_va", jsonObject, true, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    ErrorCallback errorCallback = callbackRef.get();
                    if (errorCallback != null) {
                        errorCallback.onComplete();
                    }
                }

                @Override
                public void onError(int resultCode, String msg, Object... errorParam) {
                    ErrorCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onError(resultCode, msg);
                    }
                }
            });
    }

    /**
     * Sends a paid barrage message. It takes the token from SessionStore instead of AccountSdk,
     * and the caller's TimedCallback is kept strongly and wrapped so that timing and analytics are
     * recorded before each result is forwarded.
     */
    public static void sendBarrage(final String roomId,
            final int type,
            final String message,
            final String color,
            final String platform,
            final boolean sendToFans,
            final TimedCallback callback) {
        // Read once at call time and passed on as is. There is no null check or refresh step
        // before the SDK call.
        String authToken = SessionStore.getToken();
        final long startTime = System.currentTimeMillis();
        TransactionSdk.consumeCoins(authToken,
            roomId,
            type,
            message,
            color,
            platform,
            sendToFans,
            new TimedCallback() {
                @Override
                public void onError(int resultCode, String msg, Exception e) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), resultCode, msg, "",
                        true, "TransactionSdkApi.consume");
                    EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("u000_barrage_send_fail"));
                    if (callback != null) {
                        // Forwards the original exception too, unlike the other error paths here,
                        // which pass only the code and message.
                        callback.onError(resultCode, msg, e);
                    }
                }

                @Override
                public void onTimedSuccess(String orderId, long time, String balance) {
                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        ServerHosts.tradeHost, (int)(System.currentTimeMillis() - startTime), 200, "", "", false,
                        "TransactionSdkApi.consume");
                    EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("a000_barrage_send_succ"));
                    if (callback != null) {
                        // The order ID, time and balance are forwarded exactly as the SDK
                        // delivered them, with no parsing.
                        callback.onTimedSuccess(orderId, time, balance);
                    }
                }
            });
        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("t000_barrage_send_req"));
    }

    public interface GiftSendCallback {

        void onSuccess(String orderId, String balance, String timeStamp);

        void onError(int resultCode, String msg);
    }

    /**
     * GETs the exchange list and converts each element of exchanges into a CoinBalance, delivered
     * in response order. The boolean argument is false here, where loadRechargeOptions passes
     * true.
     */
    public static void loadExchangeRates(ListCallback<CoinBalance> callback) {
        final WeakReference<ListCallback<CoinBalance>> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance()
            .getMainApi()
            .requestGet("/v1/coins/exchange", false, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    ArrayList<CoinBalance> list = new ArrayList<>();
                    JSONArray exchangesJsonArr = result.optJSONArray("exchanges");
                    // Each element is cast to JSONObject, so the loop expects the array to hold
                    // only objects.
                    for (int i = 0; i < exchangesJsonArr.length(); i++) {
                        list.add(CoinBalance.fromJson((JSONObject)exchangesJsonArr.opt(i)));
                    }
                    ListCallback<CoinBalance> callback = callbackRef.get();
                    if (callback != null) {
                        callback.onListLoaded(list);
                    }
                }

                // As in loadRechargeOptions, errors reach the caller only as a result code through
                // onPageChanged. The message is not passed on.
                @Override
                public void onError(int resultCode, String msg, Object... errorParam) {
                    ListCallback<CoinBalance> callback = callbackRef.get();
                    if (callback != null) {
                        callback.onPageChanged(resultCode);
                    }
                }
            });
    }
}
