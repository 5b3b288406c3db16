/*
 * Builds signed requests to the payment gateway and turns its JSON replies into listener or
 * callback calls. Both builders add the client id, a millisecond timestamp, the des crypto header,
 * the secret key and an X-Signature signing setup from AccountConfig, which must be ready before
 * any request. The Google preorder and verification methods return the Response of
 * request.execute() directly, or null after a logged JSON or I/O error. Provider preorder, order
 * status and order listing send an AsyncCall through HttpClient and post every outcome to the main
 * thread; the first two also drive the shared progress dialog.
 */
package com.tortetix.gomopay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gomopay.AccountConfig;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.GomoPaySdkException;
import com.tortetix.gomopay.PayCallback;
import com.tortetix.gomopay.PayType;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.device.DeviceInfo;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.model.PaymentInfo;
import com.tortetix.gomopay.thirdpay.ThirdPayManager;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpApi {

    /**
     * Default used until the static block below runs configureBaseUrl with GomoPayApi's test-mode
     * flag, so the chosen host reflects SDK state when this class first loads.
     */
    private static String baseUrl = "https://gateway-stage.example";
    static {
        configureBaseUrl(GomoPayApi.isTestMode());
    }

    /**
     * Main-looper handler through which every async result below is posted, so listeners and
     * callbacks run on the UI thread.
     */
    static Handler mainHandler;
    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Test mode always picks the test host. Otherwise the alternate host is chosen only when
     * AccountConfig is initialized and its client id equals "glive"; any other client, or an
     * uninitialized config, gets the default live host. Because the static block runs once, call
     * this again after test mode or the account changes.
     */
    public static void configureBaseUrl(boolean isTestMode) {
        if (isTestMode) {
            baseUrl = "https://gateway-stage.example";
        } else {
            if (AccountConfig.isInitialized() && "glive".equals(AccountConfig.getClientId())) {
                baseUrl = "https://partner-pay.example";
            } else {
                baseUrl = "https://gateway.example";
            }
        }
    }

    /**
     * Same signed base as newPostBuilder, plus the device summary string as a parameter; the
     * timestamp is fixed when the builder is made, not when the request is sent.
     */
    private static Request.Builder newGetBuilder() {
        String deviceInfo = DeviceInfo.getDeviceInfo();

        return new Request.Builder()
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .method(HttpMethod.GET)
                .addHeader("X-Crypto", "des")
                .secretKey(AccountConfig.getSecretKey())
                .sign(true, "X-Signature", AccountConfig.getSignatureKey())
                .addParams("client_id", AccountConfig.getClientId())
                .addParams("device", deviceInfo);
    }

    /**
     * Public base for signed POST calls; callers add url, path, headers and body. Device data is
     * not added here, so each POST method puts the device JSON into its body itself.
     */
    public static Request.Builder newPostBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.method(HttpMethod.POST)
                .addHeader("X-Crypto", "des")
                .secretKey(AccountConfig.getSecretKey())
                .addParams("client_id", AccountConfig.getClientId())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .sign(true, "X-Signature", AccountConfig.getSignatureKey());
        return builder;
    }

    /**
     * Creates a Google preorder and returns the gateway Response, or null when building the JSON
     * or executing the request throws, so callers must check for null. currency_code is sent only
     * for a non-empty code, attach_info only when non-null, and the X-Auth-Token and X-Account-Id
     * headers only for non-empty strings.
     */
    public static Response requestGooglePreorder(String accountId
            ,String authToken
            , TranPurpose tranPurpose
            , long amount
            , String productId
            , String body
            , String detail
            , String currencyCode
            ,JSONObject attachInfo) {
        try {
            JSONObject deviceJson = DeviceInfo.getDeviceJson();
            JSONObject param = new JSONObject();
            param.put("device", deviceJson);
            param.put("tran_purpose", tranPurpose.getType());
            param.put("amount", amount);
            param.put("product_id", productId);
            param.put("body", body);
            param.put("detail", detail);
            if(!TextUtils.isEmpty(currencyCode)) param.put("currency_code", currencyCode);
            if (attachInfo != null) {
                param.put("attach_info", attachInfo);
            }

            Request.Builder builder = newPostBuilder()
                    .url(baseUrl)
                    .path("/api/v2/google/preorder")
                    .addHeader("Content-Type", "application/json")
                    .content(param.toString());

            if(!TextUtils.isEmpty(authToken)) {builder.addHeader("X-Auth-Token", authToken);}
            if(!TextUtils.isEmpty(accountId)) {builder.addHeader("X-Account-Id", accountId);}

            Request request = builder.build();
            Response response = request.execute();
            return response;
        } catch (JSONException e) {
            ServicesLog.e("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            ServicesLog.e("Http.java PayVerify", e.toString());
        }
        // Reached only after a logged JSONException or IOException.
        return null;
    }

    /**
     * Asks the gateway to verify a Google purchase. productType "inapp" selects the product
     * verification path; any other value, null included, selects the subscription path. Returns
     * the Response, or null after a logged JSON or I/O error.
     */
    public static Response verifyGooglePurchase(String accountId
            , String authToken
            , String orderId
            , String packageName
            , String productType
            , String productId
            , List<String> cancellationProductIds
            , String token
            , String price
            , String tranId) {


        // An empty packageName, productId or token is reported through
        // GomoPaySdkException.illegalArgument; orderId, tranId and price are not part of this
        // check.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            GomoPaySdkException.illegalArgument("orderId or packageName or productId or token can not be null");
        }
        try {
            JSONObject deviceJson = DeviceInfo.getDeviceJson();
            JSONObject verificationJson = new JSONObject();
            verificationJson.put("device", deviceJson);
            verificationJson.put("tran_id", tranId);
            verificationJson.put("order_id", orderId);
            verificationJson.put("package_name", packageName);
            verificationJson.put("token", token);
            verificationJson.put("price", price);
            // cancellation_product_ids is sent only for a non-empty list, copied in order: a list
            // of "a" then "b" becomes ["a","b"].
            if(cancellationProductIds != null && cancellationProductIds.size() > 0) {
                JSONArray cancellationProductIdsJson = new JSONArray();
                for (String cancellationProductId : cancellationProductIds) {
                    cancellationProductIdsJson.put(cancellationProductId);
                }
                verificationJson.put("cancellation_product_ids", cancellationProductIdsJson);
            }

            String path = "inapp".equals(productType) ? "/api/v2/google/verification/product" :
                    "/api/v2/google/verification/subscription";

            Request.Builder builder = newPostBuilder()
                    .url(baseUrl)
                    .path(path)
                    .addHeader("Content-Type", "application/json")
                    .content(verificationJson.toString());
            if(!TextUtils.isEmpty(authToken)) builder.addHeader("X-Auth-Token", authToken);
            if(!TextUtils.isEmpty(accountId)) builder.addHeader("X-Account-Id", accountId);

            Request request = builder.build();
            Response response = request.execute();
            return response;
        } catch (JSONException e) {
            ServicesLog.e("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            ServicesLog.e("Http.java PayVerify", e.toString());
        }
        return null;
    }


    /**
     * Fixes the platform name for startProviderPay; every other argument passes through unchanged.
     */
    public static void startCodaPay(final Activity activity
            , final int requestCode
            , TranPurpose tranPurpose
            , PayType payType
            , final PayRequest payRequest
            , String providerType
            , final GooglePayListener listener) {
       startProviderPay(activity, "coda", requestCode, tranPurpose, payType, payRequest, providerType, listener);
    }

    /**
     * Same as startCodaPay with a different fixed platform name.
     */
    public static void startMolPay(final Activity activity
            , final int requestCode
            , TranPurpose tranPurpose
            , PayType payType
            , final PayRequest payRequest
            , String providerType
            , final GooglePayListener listener) {
        startProviderPay(activity, "mol", requestCode, tranPurpose, payType, payRequest, providerType, listener);
    }

    /**
     * Preorders a payment with a third-party provider and, on success, opens its pay page. The
     * call returns at once with no value; the outcome reaches listener later on the main thread.
     * An error_code of SUCCESS leads to onOrderSuccess and then ThirdPayManager.startPay with the
     * redirect URL; any other code, a JSON error (-1) or a network error (-2) leads to
     * onPayFailure.
     */
    public static void startProviderPay(final Activity activity
            , String tranPlatform
            , final int requestCode
            , TranPurpose tranPurpose
            , PayType payType
            , final PayRequest payRequest
            , String providerType
            , final GooglePayListener listener) {

        // The payment info is attached to payRequest before the request is built, so it records
        // provider and sub-provider even when the preorder fails.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setTranProvider(tranPlatform);
        paymentInfo.setSubTranProvider(providerType);
        payRequest.setPaymentInfo(paymentInfo);
       
        try {
            JSONObject deviceJson = DeviceInfo.getDeviceJson();
            JSONObject param = new JSONObject();
            param.put("device", deviceJson);
            param.put("tran_purpose", tranPurpose.getType());
            param.put("pay_type", payType.getType());
            param.put("amount", payRequest.getAmount());
            param.put("product_id", payRequest.getProductId());
            param.put("body", payRequest.getBody());
            param.put("detail", payRequest.getDetail());

            // getUseLocalCurrency supplies currency_code; an empty value omits it, as an empty
            // providerType omits sub_tran_provider.
            String currencyCode = payRequest.getUseLocalCurrency();
            if(!TextUtils.isEmpty(currencyCode)) param.put("currency_code", currencyCode);
            if(!TextUtils.isEmpty(providerType)) param.put("sub_tran_provider", providerType);

            JSONObject attachInfo = payRequest.getExtra();
            if (attachInfo != null) {
                param.put("attach_info", attachInfo);
            }


            // The path uses the lower-cased platform name: "ABC" becomes /api/v2/abc/preorder.
            Request.Builder builder = newPostBuilder()
                    .url(baseUrl)
                    .path(String.format("/api/v2/%s/preorder", tranPlatform.toLowerCase()))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Auth-Token", payRequest.getToken())
                    .content(param.toString());
            if(!TextUtils.isEmpty(payRequest.getToken())) builder.addHeader("X-Auth-Token", payRequest.getToken());
            if(!TextUtils.isEmpty(payRequest.getAccountId()))builder.addHeader("X-Account-Id", payRequest.getAccountId());

            Request request = builder.build();

            // Listener and activity work is posted to mainHandler instead of running inside these
            // callbacks.
            AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
                @Override
                public void onComplete(final Response response) {
                    // Dismissed first in both callbacks, so the dialog shown below closes whatever
                    // the outcome.
                    ProgressDialogHelper.dismissProgress();
                    String responseBody = response.getBody();
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        JSONObject errorResult = json.optJSONObject("error_result");

                        // tran_id is stored as the customer order id before the error code is
                        // checked, even on failure; queryOrderStatus later reads it. A missing
                        // field gives an empty string.
                        String tranId = json.optString("tran_id");
                        payRequest.setCustomerOrderId(tranId);

                        final String errorCode = errorResult.optString("error_code");
                        final String errorMsg = errorResult.optString("error_msg");
                        final String redirectUrl = json.optString("redirect_url");
                        // Only the exact code SUCCESS succeeds; an empty code from a missing
                        // error_code falls to default.
                        switch (errorCode) {
                            case "SUCCESS":

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The redirect URL is put into the payment info before
                                        // onOrderSuccess, so the listener already sees it.
                                        payRequest.getPaymentInfo().setUrl(redirectUrl);
                                        listener.onOrderSuccess(payRequest);
                                        ThirdPayManager.getInstance().startPay(activity, payRequest, redirectUrl, requestCode, GomoPayApi.getThirdPayHandler(), listener);
                                    }
                                });

                                break;
                            default:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            // Carries the HTTP status plus the gateway's own error
                                            // code and message.
                                            listener.onPayFailure(payRequest, new GooglePayResult(response.getCode(), errorCode, errorMsg));
                                        }
                                    }
                                });
                                break;
                        }
                    } catch (final JSONException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // -1 marks a reply body that could not be parsed as the
                                    // expected JSON.
                                    listener.onPayFailure(payRequest, new GooglePayResult(-1, "JSON_EXCEPTION", e.getMessage()));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final Exception e) {
                    ProgressDialogHelper.dismissProgress();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                // -2 marks a transport failure where no response arrived.
                                listener.onPayFailure(payRequest, new GooglePayResult(-2, "NETWORK_ERROR", e.getMessage()));
                            }
                        }
                    });
                }
            });
            // Shown before sending, in the error color and with cancelable false, so the dismiss
            // posted by either callback comes after it.
            ProgressDialogHelper.showErrorProgress(activity,false);
            HttpClient.getInstance().sendAsyncCall(asyncCall);
        } catch (JSONException e) {
            ServicesLog.e("Http.java PayVerify", e.toString());
        }
    }

    /**
     * Fetches one order by the customer order id that startProviderPay stored from tran_id. On
     * SUCCESS a true pay_success marks the order persistent and calls onPaySuccess, otherwise
     * onPayFailure gets -3 PAY_FAIL; other codes, bad JSON (-1) and network errors (-2) fail as in
     * startProviderPay.
     */
    public static void queryOrderStatus(final Activity activity
            ,final PayRequest payRequest, final GooglePayListener listener){


        Request.Builder builder = newGetBuilder()
                .url(baseUrl)
                .path(String.format("/api/v2/order/%s", payRequest.getCustomerOrderId() + ""))
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", payRequest.getToken());

        Request request = builder.build();

        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(final Response response) {
                ProgressDialogHelper.dismissProgress();
                String responseBody = response.getBody();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject errorResult = json.optJSONObject("error_result");
                    final String errorCode = errorResult.optString("error_code");
                    final String errorMsg = errorResult.optString("error_msg");

                    // optBoolean yields false when pay_success is absent, so a missing flag is
                    // treated as an unpaid order.
                    final boolean paySuccess = json.optBoolean("pay_success");
                    switch (errorCode) {
                        case "SUCCESS":
                               mainHandler.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if(paySuccess) {
                                           // The persist flag is set before onPaySuccess so the
                                           // listener sees it.
                                           payRequest.setPersistOrder(true);
                                           listener.onPaySuccess(payRequest);
                                       } else {
                                           listener.onPayFailure(payRequest, new GooglePayResult(-3, "PAY_FAIL", "pay fail"));
                                       }

                                   }
                               });
                            break;
                        default:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPayFailure(payRequest, new GooglePayResult(response.getCode(), errorCode, errorMsg));
                                    }
                                }
                            });
                            break;
                    }
                } catch (final JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPayFailure(payRequest, new GooglePayResult(-1, "JSON_EXCEPTION", e.getMessage()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                ProgressDialogHelper.dismissProgress();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onPayFailure(payRequest, new GooglePayResult(-2, "NETWORK_ERROR", e.getMessage()));
                        }
                    }
                });
            }
        });
        // Same dialog handling as startProviderPay: shown before sending, dismissed by both
        // callbacks.
        ProgressDialogHelper.showErrorProgress(activity,false);
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }

    /**
     * 查询订单
     * 根据给定的查询参数
     */
    public static void queryOrders(String token, String queryParam, final PayCallback callback) {
        // When queryParam is non-empty the filter arguments are ignored; when it is empty, these
        // zero and empty values add no filters, giving an unfiltered listing.
        fetchOrders(token, queryParam, 0, 0, "", 0, callback);
    }

    /**
     * 查询订单
     * 根据给定的查询条件参数
     *
     * @param startTime    起始时间
     * @param endTime      结束时间
     * @param tranProvider 支付渠道
     * @param size         单页订单数量
     */
    public static void queryOrdersFiltered(String token, long startTime, long endTime, String tranProvider, int size, final PayCallback callback) {
        // An empty queryParam makes fetchOrders use the filters; each one that is zero or empty is
        // left out.
        fetchOrders(token, "", startTime, endTime, tranProvider, size, callback);
    }

    /**
     * Lists orders with a signed GET to /api/v2/order, without a progress dialog. Results reach
     * callback on the main thread as onSuccess(tran_orders, next_page_query_param) or as onFailure
     * with the HTTP status, -1 for bad JSON or -2 for network errors.
     */
    private static void fetchOrders(String token, String queryParam, long startTime, long endTime, String tranProvider, int size, final PayCallback callback) {
        Request.Builder builder = newGetBuilder()
                .url(baseUrl)
                .path("/api/v2/order");

        // queryParam wins: when non-empty it is split on & and then =, so "page=2&size=10" adds
        // page=2 and size=10, and startTime, endTime, size and tranProvider are not used.
        if(!TextUtils.isEmpty(queryParam)) {
            String[] paramArray = queryParam.split("&");
            for (String paramEntry : paramArray) {
                String[] kv = paramEntry.split("=");
                builder.addParams(kv[0], kv[1]);
            }
        } else {
            // Each filter is added only when positive or non-empty, so passing 0 or an empty
            // provider leaves it out.
            if (startTime > 0) builder.addParams("start_time", String.valueOf(startTime));
            if (endTime > 0) builder.addParams("end_time", String.valueOf(endTime));
            if (size > 0) builder.addParams("size", String.valueOf(size));
            if (!TextUtils.isEmpty(tranProvider)) builder.addParams("tran_provider", tranProvider);
        }

        Request request = builder
                .sign(true, "X-Signature", AccountConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Auth-Token", token)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(final Response response) {
                String responseBody = response.getBody();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject errorResult = json.optJSONObject("error_result");
                    final String errorCode = errorResult.optString("error_code");
                    final String errorMsg = errorResult.optString("error_msg");

                    switch (errorCode) {
                        case "SUCCESS":
                            // tran_orders is handed on as a raw string, not parsed; absent fields
                            // give empty strings.
                            final String tranOrders = json.optString("tran_orders");
                            final String nextPageQueryParam = json.optString("next_page_query_param");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(tranOrders, nextPageQueryParam);
                                }
                            });
                            break;
                        default:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // errorMsg is wrapped in an Exception so gateway, JSON and
                                    // network failures share one onFailure shape.
                                    callback.onFailure(response.getCode(), errorCode, new Exception(errorMsg));
                                }
                            });
                            break;
                    }
                } catch (final JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, "JSON_EXCEPTION", e);
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-2, "NETWORK_ERROR", e);
                    }
                });
            }
        });
        // Returns immediately; the caller learns the outcome only through callback.
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }


}
