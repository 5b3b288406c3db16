package com.tortetix.gomopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.tortetix.gomopay.googlepay.GooglePayService;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.listener.GooglePayListener;
import com.tortetix.gomopay.logging.Logger;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.thirdpay.ThirdPayManager;
import com.tortetix.gomopay.utils.PayHttpApi;
import com.tortetix.http.ServicesLog;

import java.io.File;

/**
 * Static entry point. init() must run before setTestMode() or getAppContext(), since both use the
 * application context it stores.
 */
public class GomoPayApi {
  private static boolean initialized;
  private static boolean testMode;
  public static String appId;
  private static Context appContext;
  private static Context activityContext;
  private static ThirdPayManager.ThirdPayHandler thirdPayHandler;

  /**
   * Initializes the SDK
   */
  public static void init(Context applicationContext, String appId) {
    // Repeat calls are ignored only after a full success, because the flag is set last. If the
    // config load throws, init can be called again.
    if (initialized) {
      return;
    }

    GomoPayApi.appContext = applicationContext;
    GomoPayApi.appId = appId;
    AccountConfig.init(applicationContext);
    GooglePayService.initialize(applicationContext, appId);

    // logging is switched on when this marker file exists
    final String testSwitchPlatform = Environment.getExternalStorageDirectory() + "/gomopayapi";
    File f = new File(testSwitchPlatform);
    if (f.exists()) {
      enableLogging(true);
    }
    ServicesLog.d("gomo pay sdk init success");
    initialized = true;
  }

  public static Context getActivityContext() {
    return activityContext;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Enables or disables the SDK logging
   */
  public static void enableLogging(boolean enable) {
    ServicesLog.enable(enable);
  }

  public static boolean isTestMode() {
    return testMode;
  }

  /**
   * Switches between the test and the live environment
   */
  public static void setTestMode(boolean test) {
    // The account keys and base URL are switched before the flag is recorded. If the config load
    // throws, isTestMode() keeps its previous value.
    if (test) {
      Toast.makeText(appContext, "支付 SDK 进入测试环境", Toast.LENGTH_LONG).show();
    }
    AccountConfig.load(appContext, test);
    PayHttpApi.configureBaseUrl(test);
    GomoPayApi.testMode = test;
  }

  /**
   * Returns the context
   *
   * @return
   */
  public static Context getAppContext() {
    if (appContext == null) {
      // illegalArgument always throws, so a null context is never returned.
      GomoPaySdkException.illegalArgument("The SDK has not been initialized, make sure to call GomoPayApi.init() first.");
    }
    return appContext;
  }

  /**
   * 输出日志
   */
  public static void log(String message) {
    Logger.log(message);
  }

  /**
   * Pay with GooglePlay.
   *
   * @param listener    listener for the payment result, success or fail
   */
  public static void payWithGooglePlay(Activity activity, int requestCode, TranPurpose tranPurpose, PayRequest payRequest,
                                       GooglePayListener listener) {
    // Only PRODUCT_SUBSCRIPTION maps to "subs". PRODUCT_PURCHASE and VCOIN_RECHARGE both use
    // "inapp", and this overwrites any item type the caller set. A null tranPurpose throws
    // NullPointerException.
    if ("PRODUCT_SUBSCRIPTION".equals(tranPurpose.getType())) {
      payRequest.setItemType("subs");
    } else {
      payRequest.setItemType("inapp");
    }
    GooglePayService.startPurchaseWithQuery(activity, requestCode, tranPurpose, payRequest, true, listener);
  }

  public static void onActivityResult(int requestCode, int resultCode,
                                      Intent data) throws PayException {
    // Every result goes to both handlers, third-party first, whatever the request code. If the
    // first handler throws, the Google Play handler is not reached.
    ThirdPayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    GooglePayService.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Pays through a third-party provider
   *
   * @param payType     PayType {@link PayType}
   * @param listener    listener for the payment result, success or fail
   */
  public static void pay(Activity activity, final int requestCode, TranPurpose purpose, PayType payType, PayRequest payRequest, String productId,
                         final GooglePayListener listener) {
    // Routes to the MOL flow. payWithType passes the same arguments to the Coda flow instead.
    PayHttpApi.startMolPay(activity, requestCode, purpose, payType, payRequest, productId, listener);
  }

  /**
   * Pays through a third-party provider
   *
   * @param payType     PayType {@link PayType}
   * @param listener    listener for the payment result, success or fail
   */
  public static void payWithType(Activity activity, final int requestCode, TranPurpose tranPurpose, PayType payType, PayRequest payRequest, String productId,
                                 final GooglePayListener listener) {
    PayHttpApi.startCodaPay(activity, requestCode, tranPurpose, payType, payRequest, productId, listener);
  }

  /**
   * 支付
   */
  public static void payWithProductId(Activity activity, String productId, final int requestCode, TranPurpose purpose, PayType payType, PayRequest payRequest, String
      productType, final GooglePayListener listener) {
    PayHttpApi.startProviderPay(activity, productId, requestCode, purpose, payType, payRequest, productType, listener);
  }

  /**
   * 查询订单
   *
   * @param accountId 用戶ID
   * @param startTime 开始时间
   * @param endTime   结束时间
   * @param orderId   订单Id
   * @param page      页数
   */
  public static void submitOrder(String accountId, long startTime, long endTime, String orderId, int page, PayCallback listener) {
    // Runs the filtered order query and returns results through the listener. Nothing is submitted
    // here.
    PayHttpApi.queryOrdersFiltered(accountId, startTime, endTime, orderId, page, listener);
  }

  /**
   * @param orderNo    订单号
   */
  public static void queryOrder(String orderNo, String accountId, PayCallback listener) {
    PayHttpApi.queryOrders(orderNo, accountId, listener);
  }

  public static ThirdPayManager.ThirdPayHandler getThirdPayHandler() {
    return thirdPayHandler;
  }
}
