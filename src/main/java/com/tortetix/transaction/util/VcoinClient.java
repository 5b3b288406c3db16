/*
 * Builds JSON bodies for the vcoin service's balance, transform, consume and exchange calls and
 * sends them through the shared HTTP request builder. The asynchronous methods go through call,
 * which runs execute on a new thread, checks that error_result.error_code is SUCCESS, and posts
 * either the success or the error handler to the main looper. transformCoinsSync calls execute
 * directly and turns every failure into false. The only shared state is the host chosen by
 * setSandbox and the main-thread Handler, and every request is signed and carries the client id
 * and the device info.
 */
package com.tortetix.transaction.util;

import android.os.Handler;
import android.os.Looper;

import com.tortetix.http.HttpMethod;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.transaction.AccountConfig;
import com.tortetix.transaction.TransactionSdk;
import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.callback.ResultCallback;
import com.tortetix.transaction.callback.SimpleCallback;
import com.tortetix.transaction.callback.TimedCallback;
import com.tortetix.transaction.device.DeviceInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vcoin service's client: balances, transforms (gifts: one user's coins to another user's
 * coins), consumptions and exchanges. Every request carries the user's access token; results come
 * back on the main thread. An error passes the HTTP status (or -1 for an unreadable answer, -2 for
 * no answer) and the service's error code.
 */
public class VcoinClient {
    private static final String LIVE_HOST = "https://vcoin.corpsite.example";
    private static final String SANDBOX_HOST = "https://vcoin.testsite.example";
    /**
     * Starts on the live host; execute reads it for each request, so setSandbox affects only
     * requests built after the switch.
     */
    private static String baseUrl = LIVE_HOST;
    /**
     * Bound to the main looper, so every callback below runs on the UI thread whichever thread
     * made the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setSandbox(boolean sandbox) {
        baseUrl = sandbox ? SANDBOX_HOST : LIVE_HOST;
    }

    /** The balances of the token's user, as a JSON array of {vcoin_name, balance}; account is not sent. */
    public static void queryBalance(final String accessToken, final String account, final SimpleCallback callback) {
        call("GET", "/vcoin/v1/balance", accessToken, null, new Reply() {
            @Override
            public void onSuccess(JSONObject json) {
                // Hands the balances array back as JSON text rather than as parsed objects.
                callback.onSuccess(json.optJSONArray("balances").toString());
            }

            @Override
            public void onError(int code, String error, Exception e) {
                callback.onError(code, error, e);
            }
        });
    }

    public static void transformCoins(String transactionToken, String srcCoinName, String tarCoinName, int amount,
                                      String clientTranId, String clientTranTime, String srcBody, String srcDetail,
                                      String targetBody, String targetDetail, String attachInfo, boolean updateBalance,
                                      boolean isRetry, final DetailCallback callback) {
        // Uses the same body builder as transformCoinsSync, so both versions send identical
        // fields.
        JSONObject body = transformBody(srcCoinName, tarCoinName, amount, clientTranId, clientTranTime, srcBody,
                srcDetail, targetBody, targetDetail, attachInfo);
        call("POST", "/vcoin/v1/transform", transactionToken, body, new Reply() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null callback is accepted: the transform still runs, and its result is
                // dropped.
                if (callback != null) {
                    // optString gives an empty string for any of the three fields missing from the
                    // answer.
                    callback.onDetailSuccess(json.optString("tran_id"), json.optString("src_balance"),
                            json.optString("tran_time"));
                }
            }

            @Override
            public void onError(int code, String error, Exception e) {
                if (callback != null) {
                    callback.onError(code, error, e);
                }
            }
        });
    }

    /** The same transform, on the calling thread; true when the service took it. */
    public static boolean transformCoinsSync(String transactionToken, String srcCoinName, String tarCoinName, int amount,
                                             String clientTranId, String clientTranTime, String srcBody, String srcDetail,
                                             String targetBody, String targetDetail, String attachInfo) {
        JSONObject body = transformBody(srcCoinName, tarCoinName, amount, clientTranId, clientTranTime, srcBody,
                srcDetail, targetBody, targetDetail, attachInfo);
        try {
            // execute throws on network or JSON failure, and an answer without error_result makes
            // the chained call throw as well. The catch turns each of these into false, just as an
            // error_code other than SUCCESS does.
            return execute("POST", "/vcoin/v1/transform", transactionToken, body).optJSONObject("error_result")
                    .optString("error_code").equals("SUCCESS");
        } catch (Exception e) {
            TransactionLog.log("transform failed: " + e);
            return false;
        }
    }

    public static void consumeCoins(String accessToken, String coinName, int coinAmount, String description,
                                    String detailDescription, String attachInfo, boolean updateBalance,
                                    final TimedCallback callback) {
        // A JSONException from put is only logged, and the request is still sent with whichever
        // fields made it in.
        JSONObject body = new JSONObject();
        try {
            body.put("vcoin_name", coinName);
            body.put("amount", coinAmount);
            body.put("body", description);
            body.put("detail", detailDescription);
            body.put("attach_info", attachInfo);
        } catch (JSONException e) {
            TransactionLog.log(e.toString());
        }
        call("POST", "/vcoin/v1/consume", accessToken, body, new Reply() {
            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    // Unlike transform, the time comes back as a long here; optLong gives 0 when
                    // it is missing or not a number.
                    callback.onTimedSuccess(json.optString("tran_id"), json.optLong("tran_time"),
                            json.optString("balance"));
                }
            }

            @Override
            public void onError(int code, String error, Exception e) {
                if (callback != null) {
                    callback.onError(code, error, e);
                }
            }
        });
    }

    /** Exchanges amount of srcCoinName for tarCoinName at the service's rate; answers both new balances. */
    public static void exchangeCoins(String accessToken, String srcCoinName, String tarCoinName, int amount,
                                     String srcDetail, String srcBody, String targetDetail, String attachInfo,
                                     final ResultCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("src_vcoin_name", srcCoinName);
            body.put("tar_vcoin_name", tarCoinName);
            body.put("amount", amount);
            body.put("src_detail", srcDetail);
            body.put("src_body", srcBody);
            body.put("tar_detail", targetDetail);
            body.put("attach_info", attachInfo);
        } catch (JSONException e) {
            TransactionLog.log(e.toString());
        }
        call("POST", "/vcoin/v1/exchange", accessToken, body, new Reply() {
            @Override
            public void onSuccess(JSONObject json) {
                // The callback is called without a null check here, so the caller must pass one.
                callback.onSuccess(json.optString("tran_id"), json.optString("src_balance"),
                        json.optString("tar_balance"));
            }

            @Override
            public void onError(int code, String error, Exception e) {
                callback.onError(code, error, e);
            }
        });
    }

    /**
     * Collects the ten transform fields under the service's snake_case names; JSONObject.put with
     * a null value leaves that key out.
     */
    private static JSONObject transformBody(String srcCoinName, String tarCoinName, int amount, String clientTranId,
                                            String clientTranTime, String srcBody, String srcDetail,
                                            String targetBody, String targetDetail, String attachInfo) {
        JSONObject body = new JSONObject();
        try {
            body.put("src_vcoin_name", srcCoinName);
            body.put("tar_vcoin_name", tarCoinName);
            body.put("amount", amount);
            body.put("client_tran_id", clientTranId);
            body.put("client_tran_time", clientTranTime);
            body.put("src_body", srcBody);
            body.put("src_detail", srcDetail);
            body.put("tar_body", targetBody);
            body.put("tar_detail", targetDetail);
            body.put("attach_info", attachInfo);
        } catch (JSONException e) {
            TransactionLog.log(e.toString());
        }
        return body;
    }

    /**
     * The internal result channel between call and the public methods, each of which adapts it to
     * its own callback type.
     */
    private interface Reply {
        void onSuccess(JSONObject json);

        void onError(int code, String error, Exception e);
    }

    /** Runs the request on a thread of its own and answers on the main thread. */
    private static void call(final String method, final String path, final String token, final JSONObject body,
                             final Reply reply) {
        // Each request gets a thread of its own, so the calling thread never waits on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String error;
                Exception cause;
                try {
                    final JSONObject json = execute(method, path, token, body);
                    JSONObject result = json.optJSONObject("error_result");
                    // Success needs both an error_result object and the error_code SUCCESS. The
                    // HTTP status alone does not decide, so a 200 answer carrying another code is
                    // reported as an error.
                    if (result != null && "SUCCESS".equals(result.optString("error_code"))) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reply.onSuccess(json);
                            }
                        });
                        // Returning here skips the error post below.
                        return;
                    }
                    // With an error_result that is not SUCCESS, code is the HTTP status that
                    // execute stored, e.g. a 400 answer gives code 400 and its error_code as
                    // error.
                    code = json.optInt("status", -1);
                    // An answer with no error_result is reported as JSON_EXCEPTION, with the whole
                    // answer as the exception's message so that it can still be inspected.
                    error = result == null ? "JSON_EXCEPTION" : result.optString("error_code");
                    cause = new Exception(result == null ? json.toString() : result.optString("error_msg"));
                } catch (JSONException e) {
                    // A body that is not JSON is reported as -1.
                    code = -1;
                    error = "JSON_EXCEPTION";
                    cause = e;
                } catch (IOException e) {
                    // A connection or read failure is reported as -2.
                    code = -2;
                    error = "NETWORK_ERROR";
                    cause = e;
                }
                TransactionLog.log(path + " failed: " + code + " " + error);
                // Copied into final locals because the anonymous Runnable can only capture
                // effectively final variables, and code, error and cause are assigned in several
                // branches.
                final int errorCode = code;
                final String errorName = error;
                final Exception exception = cause;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onError(errorCode, errorName, exception);
                    }
                });
            }
        }).start();
    }

    /** One request; the answer's JSON with the HTTP status added as "status". */
    private static JSONObject execute(String method, String path, String token, JSONObject body)
            throws IOException, JSONException {
        // The token header is sent as an empty string when the token is null, and the request is
        // signed into X-Signature with the account config's key.
        Request.Builder builder = new Request.Builder()
                .url(baseUrl)
                .path(path)
                .method(HttpMethod.valueOf(method))
                .addHeader("X-Auth-Token", token == null ? "" : token)
                .addHeader("X-Client-Id", AccountConfig.getClientId())
                .sign(true, "X-Signature", AccountConfig.getSignatureKey());
        // The device info is built from the SDK's stored context on every request and is added as
        // a parameter only when DeviceInfo returns one.
        JSONObject device = DeviceInfo.buildDeviceInfo(TransactionSdk.getContext());
        if (device != null) {
            builder.addParams("device", device.toString());
        }
        if (body != null) {
            // Only requests with a body get the JSON content type, so the balance GET sends no
            // body and no such header.
            builder.addHeader("Content-Type", "application/json").content(body.toString());
        }
        Response response = builder.build().execute();
        // A response body that is not JSON throws JSONException here, which call maps to -1.
        JSONObject json = new JSONObject(response.getBody());
        // The HTTP status is stored inside the answer itself so that call can read it as "status";
        // a service field with that name would be overwritten.
        json.put("status", response.getCode());
        return json;
    }
}
