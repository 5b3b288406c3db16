/*
 * Runs Google Play purchases for the SDK. It holds one billing client, verifies each purchase with
 * the server, and consumes in-app items so they can be bought again. The flow runs in this order:
 * startPurchaseWithQuery replays any stored order for the product, verifyAndConsumeOrder asks the
 * server for a preorder id, startPurchase launches the Play flow, and verifyPurchase checks the
 * result with the server and then consumes it through consumeAndNotify. Before launch, a JSON copy
 * of the PayRequest is written to the "incomplete" preference store under "incomplete_info_" plus
 * the product id. recoverIncompleteOrders and retryPendingOrder use that copy to finish orders
 * that stopped part way. The static activity, request code and listener describe the one purchase
 * in progress; work runs on executor threads, and many listener calls are posted back to the main
 * handler.
 */
package com.tortetix.gomopay.googlepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.googlepay.core.BillingClient;
import com.tortetix.gomopay.googlepay.core.Inventory;
import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.googlepay.core.PurchaseData;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.googlepay.listener.PayCallback;
import com.tortetix.gomopay.googlepay.verify.OrderVerifier;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.model.PaymentInfo;
import com.tortetix.gomopay.utils.ExecutorHelper;
import com.tortetix.gomopay.utils.PayHttpApi;
import com.tortetix.gomopay.utils.PrefsStore;
import com.tortetix.gomopay.utils.ProgressDialogHelper;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.response.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google play支付交互类
 *
 */
public class GooglePayService {
    // 标识从支付请求到支付结果验证完成的状态
    private static boolean busy;
    /**
     * Held weakly so this class does not keep a finished Activity alive. It is used to show the
     * progress and retry dialogs. startPurchaseWithQuery sets it, startPurchase sets it only when
     * it is still null, and a successful consume clears it to null.
     */
    private static WeakReference<Activity> activity;
    /**
     * Listener for the purchase now in progress. Each failure or success path reports to it and
     * then sets it to null, so later paths in the same flow find it empty and do not report a
     * second time.
     */
    private static GooglePayListener payListener;
    /**
     * Request code of the launched purchase; handleActivityResult ignores any result whose code
     * differs from it.
     */
    private static int requestCode;
    /**
     * Context passed to initialize. Every PrefsStore built in this class uses it, so initialize
     * must run before anything touches the incomplete-order store.
     */
    private static Context context;

    /**
     * Single billing connection for the whole process. initialize builds a new one only when this
     * is null or disposed.
     */
    private static BillingClient billingClient;
    /**
     * Set to true when setup succeeds and to false when setup fails or the connection drops.
     * startPurchase and handleActivityResult check it before using the client.
     */
    public static boolean billingReady;
    /**
     * When non-null, it receives setup and disconnect results. In that case the automatic recovery
     * of stored orders after setup is skipped.
     */
    private static BillingClient.InitListener initListener;
    /**
     * Posts listener calls and dialog work from executor threads onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the dialog's own buttons can dismiss it, and so a later call with no live
     * activity can close a dialog still on screen.
     */
    private static AlertDialog failDialog;
    /**
     * 支付相关变量初始化
     *
     * @param context 上下文对象
     * @param appKey  appKey
     */
    public static void initialize(Context context, String appKey) {
        // The context is stored even when a live client already exists, so PrefsStore always gets
        // the latest context passed in.
        GooglePayService.context = context;
        // Repeated calls reuse a connected client. A client that is not disposed but whose setup
        // failed is not rebuilt here.
        if (billingClient == null || billingClient.isDisposed()) {
            billingClient = new BillingClient(context, appKey);
            // Setup reports back through this listener. billingReady changes only inside these
            // callbacks.
            billingClient.startSetup(new BillingClient.InitListener() {
                @Override
                public void onSetupFinished(GooglePayResult result) {
                    ServicesLog.d("PayService",result.getMessage());
                    // On success with no initListener registered, orders left over from earlier
                    // runs are replayed at once. An empty account argument keeps the account id
                    // stored in each record.
                    if (result.isSuccess()) {
                        billingReady = true;
                        if (initListener != null) {
                            initListener.onSetupFinished(result);
                        } else {
                            recoverIncompleteOrders("");
                        }
                    } else {
                        // On failure the flag is cleared, and only a registered initListener hears
                        // about it; nothing else is told.
                        billingReady = false;
                        if (initListener != null) {
                            initListener.onSetupFinished(result);
                        }
                    }
                }

                @Override
                public void onDisconnected() {
                    // After a disconnect, the next startPurchase call tries to reconnect because
                    // this flag is false.
                    billingReady = false;
                    if (initListener != null) {
                        initListener.onDisconnected();
                    }
                }
            });
        }
    }

    /**
     * 消耗处理未完成的商品、未验证的商品（防止掉单）
     */
    public static void recoverIncompleteOrders(String result) {
        // Called after setup, or by outside callers with an account id. A non-empty argument
        // replaces the account id of every replayed order.
        if (billingClient == null) {
            return;
        }
        // 消耗本地中残多未完成的商品、未（再次）验证的订单（防止掉单）
        if (billingClient.isBusy()) {
            return;
        }
        // Each stored key is "incomplete_info_" plus a product id. Removing the prefix gives the
        // id back; for example, the key "incomplete_info_coins100" gives "coins100".
        final PrefsStore prefs = new PrefsStore(context,"incomplete");
        Map<String, ?> all = prefs.getAll();
        // With no stored records, nothing is queried and the method ends.
        if (all.size() != 0) {
            List<String> skuList = new ArrayList<>();
            for (String key : all.keySet()) {
               ServicesLog.d("PayService","key = " +key);
               String skuId = key.replace("incomplete_info_","");
               // A key that is only the prefix leaves an empty id, and that id is skipped.
               if (!TextUtils.isEmpty(skuId)) {
                   skuList.add(skuId);
               }
            }
            // Asks Play which of these in-app products are still owned. Only owned products are
            // replayed, and a failed query leaves all records in place.
            queryPurchases(skuList, "inapp", new BillingClient.QueryListener() {
                @Override
                public void onQueryFinished(GooglePayResult queryResult, Inventory inventory) {
                    if (queryResult.isFailure()) {
                        return;
                    }
                    // Each owned product that still has a record is retried silently. The error
                    // and callback are null, so a product no longer found just has its record
                    // deleted.
                    for (String skuId : inventory.getAllOwnedSkus()) {
                        String encodedInfo =  prefs.getString("incomplete_info_" + skuId);
                        if (!TextUtils.isEmpty(encodedInfo)) {
                            PayRequest paymentInfo = PayRequest.fromJson(encodedInfo);
                            // The account override is applied to each decoded record before it is
                            // retried.
                            if (!TextUtils.isEmpty(result)) {
                                paymentInfo.setAccountId(result);
                            }
                            // retryPendingOrder verifies and consumes the owned purchase, or
                            // deletes the record when there is nothing to consume.
                            retryPendingOrder(paymentInfo, null, null);
                        }
                    }
                }
            });

        }
    }

    /**
     * 启动购买流程，含有一次查询过程
     *
     * @param activity    调用者context
     * @param requestCode 请求码
     * @param result      交易用途
     * @param paymentInfo 支付所需参数
     * @param listener    支付请求回调
     */
    public static void startPurchaseWithQuery(final Activity activity, final int requestCode, final TranPurpose result, final PayRequest paymentInfo, final boolean needVerify, final GooglePayListener listener) {
        // The SDK must be initialized first. Otherwise the call fails with -3 and no global state
        // changes.
        if (!GomoPayApi.isInitialized()) {
            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
            }
            return;
        }
        // The global request code, activity and listener are stored before any async step, because
        // later callbacks read these fields instead of the parameters.
        GooglePayService.requestCode = requestCode;
        GooglePayService.activity = new WeakReference<>(activity);
        GooglePayService.payListener = listener;
        // Looks for a record left by an earlier attempt at the same product.
        final String encodedInfo = new PrefsStore(context,"incomplete").getString("incomplete_info_" + paymentInfo.getProductId());

        // The progress dialog is not cancelable. Each failure path below, or the later launch,
        // must dismiss it.
        ProgressDialogHelper.showProgress(activity, false);
        // An earlier record exists: its customer order id is copied over, then the old purchase is
        // settled first. The non-null error passed here makes retryPendingOrder call onSuccess
        // even when Play holds no purchase, so the flow goes on to a new preorder.
        if (!TextUtils.isEmpty(encodedInfo)) {
            PayRequest oldOrder = PayRequest.fromJson(encodedInfo);
            paymentInfo.setCustomerOrderId(oldOrder.getCustomerOrderId());
            retryPendingOrder(paymentInfo, new GooglePayResult(-5, "QUERY_FAIL", "query_fail"), new PayCallback() {
                @Override
                public void onSuccess(PayRequest sdkPayInfo) {
                    // Goes on with a null listener, so the rest of the flow reports through the
                    // global payListener.
                    verifyAndConsumeOrder(activity, requestCode, result, paymentInfo, needVerify, null);
                }

                @Override
                public void onFail(PayRequest sdkPayInfo, GooglePayResult error) {
                    ProgressDialogHelper.dismissProgress();
                    if (listener != null) {
                        listener.onPayFailure(sdkPayInfo, error);
                    }
                }
            });
        } else {
            // No earlier record: request the preorder straight away.
            verifyAndConsumeOrder(activity, requestCode, result, paymentInfo, needVerify, null);

        }
    }

    /**
     * 获取验证订单
     */
    public static void verifyAndConsumeOrder(final Activity activity, final int requestCode, final TranPurpose result, final PayRequest payInfo, final boolean needVerify, final GooglePayListener listener) {
        // Marks the request as a Google payment before it is sent to the server.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setTranProvider("google");
        payInfo.setPaymentInfo(paymentInfo);
        final String oldToken = payInfo.getToken();
        final String oldAccount = payInfo.getAccountId();
        // The preorder needs a token or an account id. With both empty, it fails with -4
        // TOKEN_NULL and no request is sent.
        if (TextUtils.isEmpty(oldToken) && TextUtils.isEmpty(oldAccount)) {
            ProgressDialogHelper.dismissProgress();
            // A null listener means this call is part of the purchase flow and the global listener
            // gets the result. A non-null listener gets the outcome directly, and the flow stops
            // after the preorder without launching a purchase.
            if (listener == null) {
                if (payListener != null) {
                    payListener.onPayFailure(payInfo, new GooglePayResult(-4, "TOKEN_NULL"));
                    payListener = null;
                }
            } else {
                listener.onPayFailure(payInfo, new GooglePayResult(-4, "TOKEN_NULL"));
            }
            return;
        }
        // The HTTP preorder is a blocking call, so it runs on the executor thread.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Sends the request's account, token, purpose, amount, product and extra fields.
                // The reply decides whether the purchase may start.
                Response response = PayHttpApi.requestGooglePreorder(payInfo.getAccountId(),
                        payInfo.getToken(),
                        result,
                        payInfo.getAmount(),
                        payInfo.getProductId(),
                        payInfo.getBody(),
                        payInfo.getDetail(),
                        payInfo.getUseLocalCurrency(),
                        payInfo.getExtra());
                // A null response is reported as -2 NETWORK_ERROR.
                if (response != null) {
                    String body = response.getBody();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The reply's "error_result.error_code" picks the branch. Only "SUCCESS"
                        // continues; every other code, including the two named below, is treated
                        // as a failure.
                        JSONObject errorObject = jsonObject.optJSONObject("error_result");
                        final String errorCode = errorObject.optString("error_code");
                        final String errorMsg = errorObject.optString("error_msg");
                        switch (errorCode) {
                            case "SUCCESS":
                                // The server's "tran_id" becomes the customer order id.
                                // startPurchase requires it and passes it to the Play flow.
                                final String tranId = jsonObject.optString("tran_id");
                                payInfo.setCustomerOrderId(tranId);
                                if (listener == null) {
                                    // The order-success callback is posted to the main thread. The
                                    // listener is not cleared, because more results for this
                                    // purchase follow.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (payListener != null) {
                                                payListener.onOrderSuccess(payInfo);
                                            }
                                        }
                                    });
                                    // 判断是否有旧的订阅，有则验证、消耗并返回相应状态
                                    if (payInfo.getItemType().equals("subs") && (payInfo.getSkuList() == null || payInfo.getSkuList().size() == 0)) {
                                        PurchaseData purchase = getSubscription(payInfo.getProductId());
                                        if (purchase != null && purchase.isAutoRenewing()) {
                                            payInfo.setPurchase(purchase);
                                            verifyPurchase(purchase, payInfo, needVerify, null);
                                            return;
                                        }
                                    }
                                    // No reusable subscription was found, so the spinner closes
                                    // and the Play purchase flow is launched from this executor
                                    // thread.
                                    ProgressDialogHelper.dismissProgress();
                                    startPurchase(activity, requestCode, payInfo, needVerify, null);
                                } else {
                                    // Direct-listener mode: the preorder result is the final step,
                                    // so busy is cleared and the caller is told immediately on
                                    // this thread.
                                    busy = false;
                                    listener.onOrderSuccess(payInfo);
                                }

                                break;
                            case "VERIFY_FAIL":
                            case "VERIFY_INVALID_PARAM":
                            default:
                                // Failure result: the HTTP status code is paired with the server's
                                // error code and message. The global listener is cleared after it
                                // reports.
                                busy = false;
                                if (listener == null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (payListener != null) {
                                                payListener.onPayFailure(payInfo,new GooglePayResult(response.getCode(),errorCode,errorMsg));
                                                payListener = null;
                                            }
                                        }
                                    });
                                    ProgressDialogHelper.dismissProgress();
                                } else {
                                    listener.onPayFailure(payInfo,new GooglePayResult(response.getCode(),errorCode,errorMsg));
                                }

                                break;
                        }
                    } catch (final JSONException e) {
                        // A body that is not valid JSON is reported as -1 JSON_EXCEPTION, carrying
                        // the parser's message.
                        busy = false;
                        if (listener == null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (payListener != null) {
                                        payListener.onPayFailure(payInfo,new GooglePayResult(-1,"JSON_EXCEPTION",e.getMessage()));
                                        payListener = null;
                                    }
                                }
                            });
                            ProgressDialogHelper.dismissProgress();
                        } else {
                            listener.onPayFailure(payInfo,new GooglePayResult(-1,"JSON_EXCEPTION",e.getMessage()));
                        }
                    }
                } else {
                    // Network failure path; it reports and cleans up the same way as a server
                    // error.
                    busy = false;
                    if (listener == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (payListener != null) {
                                    payListener.onPayFailure(payInfo,new GooglePayResult(-2,"NETWORK_ERROR","can't connect to server"));
                                    payListener = null;
                                }
                            }
                        });
                        ProgressDialogHelper.dismissProgress();
                    } else {
                        listener.onPayFailure(payInfo,new GooglePayResult(-2,"NETWORK_ERROR","can't connect to server"));

                    }
                }
            }
        });

    }

    /**
     * 启动购买流程
     *
     * @param activity    调用者context
     * @param requestCode 请求吗
     * @param paymentInfo 支付所需参数
     * @param listener    支付请求回调
     */
    public static void startPurchase(final Activity activity, final int requestCode, final PayRequest paymentInfo, final boolean needVerify, final GooglePayListener listener) {
        // Checks run in this order: SDK initialized, client present, connection ready, client not
        // busy, customer order id present. Each failure reports to the global listener, which is
        // then cleared, and to the passed listener.
        if (!GomoPayApi.isInitialized()) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
                payListener = null;
            }

            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
            }
            return;
        }

        if (billingClient == null) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
                payListener = null;
            }
            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }

        // Tries to reconnect. initialize only builds a new client when the old one is disposed, so
        // a client that is present but not ready is not rebuilt.
        if (!billingReady || billingClient.isDisposed()) {
            // 断线重连
            initialize(GomoPayApi.getAppContext(), GomoPayApi.appId);
        }
        // This check sees the flag as it is right after initialize returns. A setup that finishes
        // later does not save this call; it fails with 5000.
        if (!billingReady || billingClient.isDisposed()) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(5000, "INITIAL_ERROR", "Can not connect to Google play"));
                payListener = null;
            }

            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(5000, "INITIAL_ERROR", "Can not connect to Google play"));
            }
            return;
        }
        // The client reports that another operation is running, so this call fails with 5002
        // SERVER_BUSY.
        if (billingClient.isBusy()) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(5002, "SERVER_BUSY", "Server is busy"));
                payListener = null;
            }
            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            return;
        }
        final String skuId = paymentInfo.getProductId();
        final String customerOrderId = paymentInfo.getCustomerOrderId();
        if (billingClient.isBusy()) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(5002, "SERVER_BUSY", "Server is busy"));
                payListener = null;
            }
            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            return;
        }
        // The order id from the preorder is required here, because it is handed to the Play flow
        // alongside the purchase.
        if (TextUtils.isEmpty(paymentInfo.getCustomerOrderId())) {
            if (payListener != null) {
                payListener.onPayFailure(paymentInfo, new GooglePayResult(5005, "NULL_ORDER_ID", "customerOrderId Can not be null"));
                payListener = null;
            }
            if (listener != null) {
                listener.onPayFailure(paymentInfo, new GooglePayResult(5005, "NULL_ORDER_ID", "customerOrderId Can not be null"));
            }
            return;
        }
        // 写入未消耗的支付请求信息
        final String encodedInfo = PayRequest.toJson(paymentInfo);
        // The record is written before launch, so a payment made before a crash or kill can be
        // found by the recovery paths. There is one record per product id, and a newer attempt
        // overwrites an older one.
        new PrefsStore(context,"incomplete").putString("incomplete_info_" + paymentInfo.getProductId(), encodedInfo);
        // The activity set by startPurchaseWithQuery is kept when one is already stored; only a
        // direct caller's activity fills an empty field.
        if (GooglePayService.activity == null) {
            GooglePayService.activity = new WeakReference<>(activity);
            GooglePayService.requestCode = requestCode;
        }
        // Starts the Play purchase UI for the product, item type and optional sku list. The
        // outcome comes back in this listener.
        billingClient.launchPurchaseFlow(activity, skuId, paymentInfo.getItemType(), paymentInfo.getSkuList(), requestCode, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseFinished(final GooglePayResult result, final PurchaseData purchase) {
                ServicesLog.d("onIabPurchaseFinished:" + result.isSuccess());
                // Any failure clears busy. Response 7 on an in-app item with verification enabled
                // takes the recovery path; every other failure is final.
                if (result.isFailure()) {
                    ServicesLog.d("PayService", result.getMessage());
                    busy = false;
                    if (result.getResponse() == 7 && paymentInfo.getItemType().equals("inapp") && needVerify) {
                        // Posted to the main thread because it shows a progress dialog on the
                        // stored activity before settling the pending order.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogHelper.showProgress(GooglePayService.activity.get(), true, "You have an order waiting to be completed. Please wait a second.");
                                // The original failure is passed as the error. If Play no longer
                                // owns the product, retryPendingOrder therefore calls onSuccess,
                                // and that is reported here as a paid purchase.
                                retryPendingOrder(paymentInfo, result, new PayCallback() {
                                    @Override
                                    public void onSuccess(PayRequest sdkPayInfo) {
                                        ProgressDialogHelper.dismissProgress();

                                        if (payListener != null) {
                                            payListener.onPaySuccess(sdkPayInfo);
                                            payListener = null;
                                        }
                                        if (listener != null) {
                                            listener.onPaySuccess(sdkPayInfo);
                                        }
                                    }

                                    @Override
                                    public void onFail(PayRequest sdkPayInfo, GooglePayResult error) {
                                        ProgressDialogHelper.dismissProgress();
                                        if (payListener != null) {
                                            payListener.onPayFailure(sdkPayInfo, error);
                                            payListener = null;
                                        }
                                        if (listener != null) {
                                            listener.onPayFailure(sdkPayInfo, error);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // No payment to recover, so listeners get Play's failure and the stored
                        // record is deleted.
                        if (payListener != null) {
                            payListener.onPayFailure(paymentInfo, result);
                            payListener = null;
                        }
                        if (listener != null) {
                            listener.onPayFailure(paymentInfo, result);
                        }
                        new PrefsStore(context,"incomplete").remove("incomplete_info_" + paymentInfo.getProductId());
                    }
                } else {
                    // Payment succeeded: the purchase is attached to the request, and server
                    // verification begins behind a non-cancelable spinner.
                    ProgressDialogHelper.showProgress(GooglePayService.activity.get(), true);
                    paymentInfo.setPurchase(purchase);
                    verifyPurchase(purchase, paymentInfo, needVerify, listener);
                }
            }
        }, customerOrderId);
    }

    /**
     * 获取套餐价格
     *
     * @param skuId    商品ID
     * @param itemType 商品类型
     * @return 套餐价格
     */
    private static String getSkuPrice(String skuId, String itemType) {
        // Returns "" when there is no client, when Play has no details for the id, or when the
        // query throws. The verifier then gets an empty price.
        if (billingClient == null) {
            return "";
        }
        String skuPrice = "";
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        try {
            // This inventory query is synchronous. In this class it is only called from executor
            // threads.
            final Inventory inventory = billingClient.queryInventory(true, itemType, skuList);

            if (inventory != null && inventory.hasDetails(skuId) && inventory.getSkuDetails(skuId) != null) {
                skuPrice = inventory.getSkuDetails(skuId).getPrice();
            }
        } catch (PayException e) {
            ServicesLog.e(e.getMessage());
        }
        return skuPrice;
    }

    /**
     * 获取订阅状态
     *
     * @param skuId 商品id
     * @return 订阅 getPurchase 数据, null 未订阅
     */
    private static PurchaseData getSubscription(String skuId) {
        // Looks up the one subscription synchronously. It returns the owned purchase, or null when
        // it is not owned, when there is no client, or when the query throws.
        if (billingClient == null) {
            return null;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        Inventory inventory;
        try {
            inventory = billingClient.queryInventory(false, "subs", skuList);
            if (inventory != null) {
                return inventory.getPurchase(skuId);
            }
        } catch (PayException e) {
            ServicesLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * 消耗商品
     */
    private static void consumePurchase(PurchaseData purchase, BillingClient.ConsumeListener consumeListener) {
        // With no client, the listener still hears 5000 INITIAL_ERROR, so callers waiting on the
        // consume can finish.
        if (billingClient == null) {
            if (consumeListener != null) {
                consumeListener.onConsumeFinished(purchase, new GooglePayResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        billingClient.consumeAsync(purchase, consumeListener);
    }

    /**
     * 消耗商品并通知回调
     *
     * @param purchase    商品数据
     * @param sdkPayInfo  支付请求信息
     * @param payListener 支付请求回调
     */
    public static void consumeAndNotify(PurchaseData purchase, final PayRequest sdkPayInfo, final GooglePayListener payListener) {
        // The consume result decides the final report. On failure the stored record is left in
        // place, so recovery can verify and consume it later.
        consumePurchase(purchase, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeFinished(PurchaseData purchase, GooglePayResult result) {
                // Busy and the spinner are cleared before either outcome is reported.
                busy = false;
                ProgressDialogHelper.dismissProgress();
                if (result.isFailure()) {
                    if (GooglePayService.payListener != null) {
                        // A consume failure is reported as -4 CONSUME_FAIL instead of Play's own
                        // result.
                        GooglePayService.payListener.onPayFailure(sdkPayInfo, new GooglePayResult(-4, "CONSUME_FAIL", "consume fail"));
                        GooglePayService.payListener = null;
                    }

                    if (payListener != null) {
                        payListener.onPayFailure(sdkPayInfo, new GooglePayResult(-4, "CONSUME_FAIL", "consume fail"));
                    }

                } else {
                    ServicesLog.d("PayService",purchase.getGoodsId() + " consume success ");
                    // The record is deleted only after a successful consume, because only then is
                    // the purchase fully settled.
                    new PrefsStore(context,"incomplete").remove("incomplete_info_" + sdkPayInfo.getProductId());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is cleared so the next purchase stores its own. Success
                            // is posted to the main thread for both listeners.
                            activity = null;
                            if (GooglePayService.payListener != null) {
                                GooglePayService.payListener.onPaySuccess(sdkPayInfo);
                                GooglePayService.payListener = null;
                            }
                            if (payListener != null) {
                                payListener.onPaySuccess(sdkPayInfo);
                            }
                        }
                    });
                }
            }
        });


    }

    /**
     * Google play 支付验证
     *
     * @param purchase    商品信息
     * @param paymentInfo 支付请求信息
     * @param payListener 支付请求回调
     */
    private static void verifyPurchase(final PurchaseData purchase, final PayRequest paymentInfo, final boolean needVerify, final GooglePayListener payListener) {
        // The purchase fields are read on the calling thread, before the work moves to the
        // executor.
        final String skuId = purchase.getSkuId();
        final String goodsId = purchase.getGoodsId();
        final String googleToken = purchase.getToken();
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Play's displayed price for the item is fetched and sent with the
                    // verification request.
                    String price = getSkuPrice(goodsId, paymentInfo.getItemType());
                    ServicesLog.d("(" + goodsId + ")'s prize is " + price);
                    String customerOrderId = "";
                    // Play's order id is used when present; otherwise the literal "default order"
                    // is sent and stored on the request.
                    if (!TextUtils.isEmpty(purchase.getOrderId())) {
                        customerOrderId = purchase.getOrderId();
                    } else {
                        customerOrderId = "default order";
                    }
                    paymentInfo.setOrderId(customerOrderId);
                    // The server checks the Play token against the account, the product and the
                    // customer order. The callbacks below decide whether to consume, retry or
                    // report.
                    OrderVerifier.verify(paymentInfo.getAccountId(), paymentInfo.getToken(), customerOrderId
                            , skuId, goodsId
                            , paymentInfo.getSkuList(), googleToken, price
                            , paymentInfo, new OrderVerifier.VerifyCallback() {
                                @Override
                                public void onVerifySuccess(PayRequest sdkPayInfo) {
                                    ServicesLog.d("pay verify successorderId = " + sdkPayInfo.getCustomerOrderId());
                                    PrefsStore prefs = new PrefsStore(context,"incomplete");
                                    // A verified in-app item with needVerify set has its record
                                    // rewritten with the verified data, so a failed consume can
                                    // still be recovered. Then it is consumed. Subscriptions, or
                                    // calls with needVerify false, drop the record and report
                                    // success without consuming.
                                    if (sdkPayInfo.getItemType().equals("inapp") && needVerify) {
                                        String encodedInfo = PayRequest.toJson(sdkPayInfo);
                                        prefs.putString("incomplete_info_" + sdkPayInfo.getProductId(), encodedInfo);
                                        consumeAndNotify(purchase, sdkPayInfo, payListener);
                                    } else {
                                        prefs.remove("incomplete_info_" + sdkPayInfo.getProductId());
                                        if (GooglePayService.payListener != null) {
                                            GooglePayService.payListener.onPaySuccess(sdkPayInfo);
                                            GooglePayService.payListener = null;
                                        }
                                        if (payListener != null) {
                                            payListener.onPaySuccess(sdkPayInfo);
                                        }
                                        ProgressDialogHelper.dismissProgress();
                                    }
                                }

                                @Override
                                public void onVerifyFail(final PayRequest sdkPayInfo, final GooglePayResult error) {
                                    // The subscription check below is a blocking query made from
                                    // the verifier's callback thread.
                                    busy = false;
                                    // A subscription that Play still reports as owned counts as
                                    // success even though verification failed. The verified flag
                                    // is set to false only when a global listener is present.
                                    if(sdkPayInfo.getItemType().equals("subs") && getSubscription(sdkPayInfo.getProductId()) != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (GooglePayService.payListener != null) {
                                                    sdkPayInfo.setVerified(false);
                                                    GooglePayService.payListener.onPaySuccess(sdkPayInfo);
                                                    GooglePayService.payListener = null;
                                                }
                                                if (payListener != null) {
                                                    payListener.onPaySuccess(sdkPayInfo);
                                                }
                                            }
                                        });
                                    } else {
                                        // For AUTH_TOKEN_FAIL the user is offered a retry dialog
                                        // on the main thread; the listeners are told only if the
                                        // user cancels.
                                        if ("AUTH_TOKEN_FAIL".equals(error.getErrorCode())) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ServicesLog.d("pay verify fail");
                                                    showRetryDialog(purchase,sdkPayInfo,error, needVerify,payListener);
                                                }
                                            });

                                        } else {
                                            // Any other failure goes straight to both listeners.
                                            if (GooglePayService.payListener != null) {
                                                GooglePayService.payListener.onPayFailure(sdkPayInfo, error);
                                                GooglePayService.payListener = null;
                                            }
                                            if (payListener != null) {
                                                payListener.onPayFailure(sdkPayInfo, error);
                                            }
                                        }
                                    }
                                    // DUPLICATE_TRAN_ORDER is handled after failure has already
                                    // been reported. With needVerify set, the purchase is consumed
                                    // and the record deleted, whatever the consume result.
                                    if ("DUPLICATE_TRAN_ORDER".equals(error.getErrorCode())) {
                                        if (needVerify) {
                                            consumePurchase(purchase, new BillingClient.ConsumeListener() {
                                                @Override
                                                public void onConsumeFinished(PurchaseData purchase, GooglePayResult result) {
                                                    new PrefsStore(context,"incomplete").remove("incomplete_info_" + sdkPayInfo.getProductId());
                                                }
                                            });
                                        }
                                    }
                                    // Runs on every failure branch, including the one that shows
                                    // the retry dialog.
                                    ProgressDialogHelper.dismissProgress();
                                }
                            });

                } catch (Exception e) {
                    // Only an exception whose message is "timeout" leads to the retry dialog,
                    // wrapped as -1. Any other exception is logged and the spinner closed, and no
                    // listener is called.
                    ServicesLog.e(e.getMessage());
                    ProgressDialogHelper.dismissProgress();
                    if ("timeout".equals(e.getMessage())) {
                        showRetryDialog(purchase,paymentInfo,new GooglePayResult(-1, "JSON_EXCEPTION", e.getMessage()),needVerify,payListener);
                    }
                }
            }
        });
    }

    /**
     * 后台验证商品信息
     *
     * @param purchase       商品信息
     * @param paymentInfo    支付请求信息
     * @param payCallback 中心后台验证回调
     */
    private static void verifyPurchaseSilently(final PurchaseData purchase, final PayRequest paymentInfo, final PayCallback payCallback) {
        // Same server check as verifyPurchase, but with no dialogs and no listeners. It reports
        // only to the callback, and Play's order id is sent as is.
        final String skuId = purchase.getSkuId();
        final String goodsId = purchase.getGoodsId();
        final String googleToken = purchase.getToken();

        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String price = getSkuPrice(goodsId, paymentInfo.getItemType());
                    String customerOrderId = purchase.getOrderId();
                    OrderVerifier.verify(paymentInfo.getAccountId(), paymentInfo.getToken(), customerOrderId, skuId,
                            goodsId, paymentInfo.getSkuList(), googleToken, price,
                            paymentInfo, new OrderVerifier.VerifyCallback() {
                                @Override
                                public void onVerifySuccess(final PayRequest sdkPayInfo) {
                                    // After verification, the item is always consumed. The record
                                    // is deleted and success reported only if the consume works;
                                    // otherwise the callback gets -4 CONSUME_FAIL and the record
                                    // stays.
                                    consumePurchase(purchase, new BillingClient.ConsumeListener() {
                                        @Override
                                        public void onConsumeFinished(PurchaseData purchase, GooglePayResult result) {
                                            if (result.isFailure()) {
                                                if (payCallback != null) {
                                                    payCallback.onFail(sdkPayInfo, new GooglePayResult(-4, "CONSUME_FAIL", "consume fail"));
                                                }
                                            } else {
                                                ServicesLog.d("PayService",purchase.getGoodsId() + " consume success ");
                                                new PrefsStore(context,"incomplete").remove("incomplete_info_" + sdkPayInfo.getProductId());
                                                if (payCallback != null) {
                                                    payCallback.onSuccess(sdkPayInfo);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onVerifyFail(final PayRequest sdkPayInfo, final GooglePayResult error) {
                                    // The callback hears the failure first. A DUPLICATE_TRAN_ORDER
                                    // purchase is then consumed and its record deleted whatever
                                    // the consume result.
                                    if (payCallback != null) {
                                        payCallback.onFail(sdkPayInfo, error);
                                    }
                                    if ("DUPLICATE_TRAN_ORDER".equals(error.getErrorCode())) {
                                        consumePurchase(purchase, new BillingClient.ConsumeListener() {
                                            @Override
                                            public void onConsumeFinished(PurchaseData purchase, GooglePayResult result) {
                                                new PrefsStore(context,"incomplete").remove("incomplete_info_" + sdkPayInfo.getProductId());
                                            }
                                        });
                                    }
                                }
                            });

                } catch (Exception e) {
                    // Any exception during the price lookup or the verify call is reported as -1
                    // with its message.
                    if (payCallback != null) {
                        payCallback.onFail(paymentInfo, new GooglePayResult(-1, "JSON_EXCEPTION", e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * 验证失败的重试提示框
     */
    private static void showRetryDialog(final PurchaseData purchase, final PayRequest sdkPayInfo,
                                        final GooglePayResult error, final boolean needVerify, final GooglePayListener payListener) {
        // The dialog is shown only on a live activity that is not finishing. It cannot be
        // cancelled, so the user must pick retry or cancel.
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            failDialog = new AlertDialog.Builder(activity.get()).setTitle("Purchase Failed")
                    .setMessage("Please try again, or contact customer services.")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry dismisses the dialog, runs the full verification again with
                            // the same purchase and arguments, and brings the spinner back.
                            failDialog.dismiss();
                            verifyPurchase(purchase, sdkPayInfo, needVerify, payListener);
                            ProgressDialogHelper.showProgress(activity.get(),true);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel gives both listeners the error that opened the dialog.
                            if (GooglePayService.payListener != null) {
                                GooglePayService.payListener.onPayFailure(sdkPayInfo,error);
                                GooglePayService.payListener = null;
                            }
                            if (payListener != null) {
                                payListener.onPayFailure(sdkPayInfo, error);
                            }
                            failDialog.dismiss();
                        }
                    }).setCancelable(false).create();
            failDialog.setCanceledOnTouchOutside(false);
            failDialog.show();
        } else {
            // With no usable activity, any dialog still showing is closed and no listener is told.
            if (failDialog != null && failDialog.isShowing()) {
                failDialog.dismiss();
                failDialog = null;
            }
        }
    }

    /**
     * 获取订单信息
     *
     * @param skuList     商品ID
     * @param queryListener 获取订单结果回调
     */
    public static void queryPurchases(List<String> skuList, String mItemType, BillingClient.QueryListener queryListener) {
        // With no client, this returns without calling the listener, so recoverIncompleteOrders
        // then does nothing.
        if (billingClient == null) {
            return;
        }
        // Asynchronous query that includes item details, for the given item type and products.
        billingClient.queryInventoryAsync(true, mItemType, skuList, queryListener);
    }


    /**
     * 支付请求返回的回掉
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     * @throws PayException 支付异常
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws PayException {
        // Returns false when the result is not this service's, meaning there is no client or the
        // request code is different, so the caller can handle it elsewhere.
        if (billingClient == null) {
            return false;
        }
        if (GooglePayService.requestCode != requestCode) {
            return false;
        }

        // A matching result that arrives while disconnected throws PayException 5000 instead of
        // returning false.
        if (!billingReady || billingClient.isDisposed()) {
            throw new PayException(5000, "Can not connect to Google play");
        }

        // The billing client parses the Play result and triggers the PurchaseListener passed to
        // launchPurchaseFlow.
        return billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理未完成的订单
     */
    private static void retryPendingOrder(final PayRequest paymentInfo, final GooglePayResult error,
                                          final PayCallback callback) {
        // With no client or a busy client, the stored record is deleted and the callback fails
        // with 5000 or 5002, so this order is not replayed again.
        if (billingClient == null) {
            new PrefsStore(context,"incomplete").remove("incomplete_info_" + paymentInfo.getProductId());
            if (callback != null) {
                callback.onFail(paymentInfo, new GooglePayResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        if (billingClient.isBusy()) {
            new PrefsStore(context,"incomplete").remove("incomplete_info_" + paymentInfo.getProductId());
            if (callback != null) {
                callback.onFail(paymentInfo, new GooglePayResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            return;
        }
        final String skuId = paymentInfo.getProductId();
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        // Checks whether Play still holds an unconsumed in-app purchase for this single product.
        billingClient.queryInventoryAsync(true, "inapp", skuList, new BillingClient.QueryListener() {
            @Override
            public void onQueryFinished(GooglePayResult result, Inventory inventory) {
                // A failed query also deletes the record and passes Play's result to the callback.
                if (result.isFailure()) {
                    new PrefsStore(context,"incomplete").remove("incomplete_info_" + paymentInfo.getProductId());
                    if (callback != null) {
                        callback.onFail(paymentInfo, result);
                    }
                    return;
                }
                PurchaseData purchase = inventory.getPurchase(paymentInfo.getProductId());
                // No owned purchase: the record is deleted. The callback hears onSuccess only when
                // an error was passed in, as startPurchaseWithQuery and the response 7 path do.
                // The recovery path passes no error and no callback, so nothing is reported.
                if (purchase == null) {
                    if (callback != null && error != null) {
                        callback.onSuccess(paymentInfo);
                    }
                    new PrefsStore(context,"incomplete").remove("incomplete_info_" + paymentInfo.getProductId());
                } else {
                    // An owned purchase is verified and consumed in the background. Its result
                    // goes to the same callback.
                    verifyPurchaseSilently(purchase, paymentInfo, callback);
                }

            }
        });
    }
}
