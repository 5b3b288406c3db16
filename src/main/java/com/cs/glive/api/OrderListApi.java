/*
 * Loads pages of the user's recharge orders from `GomoPayApi` and passes them to an
 * `OrderListCallback` as parsed `PaymentTransaction` lists. An empty cursor requests the first
 * page with a time range, query and page size. A non-empty cursor asks for the following page by
 * cursor alone. Both paths parse the returned JSON array string the same way, report request
 * timing to `FirehoseReporter`, and pass "-1" as the next cursor when the SDK returns no further
 * offset.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.PaymentTransaction;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.network.request.BaseRequest;
import com.cs.glive.utils.FirehoseReporter;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.PayCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值订单相关接口
 */
public class OrderListApi {

    /**
     * 获取充值订单列表
     *
     * @param startTime  查询订单列表开始时间，用于第一页
     * @param endTime    查询订单列表结束时间，用于第一页
     * @param query      第一页的查询参数
     * @param pageSize   第一页的数量参数
     * @param nextCursor 下一页游标，为空时获取第一页
     * @param callback   请求结果监听器 {@link OrderListCallback}
     */
    public static void fetchOrderList(long startTime, long endTime, String query,
                                      int pageSize, final String nextCursor,
                                      OrderListCallback callback) {
        // If the callback is collected before the SDK answers, the result is dropped.
        final WeakReference<OrderListCallback> callbackRef = new WeakReference<>(callback);
        final long requestStartMs = System.currentTimeMillis();
        // The same auth token is used for both the first-page and the next-page calls.
        final String token = BaseRequest.getAuthToken();
        // A null or empty cursor selects the first page. `startTime`, `endTime`, `query` and
        // `pageSize` are used only on this path and are ignored for later pages.
        if (TextUtils.isEmpty(nextCursor)) {
            GomoPayApi.submitOrder(token, startTime, endTime, query, pageSize, new PayCallback() {
                @Override
                public void onSuccess(String jsonStr, String nextOffset) {
                    FirehoseReporter.reportApiTimeSince(ServerHosts.payHost,
                            requestStartMs, 200, "", "", false, "GomoPayApi.firstOrderListPage");

                    ArrayList<PaymentTransaction> orderList = new ArrayList<>();
                    try {
                        // If `jsonStr` is not a JSON array, the exception is printed and an empty
                        // list is still delivered as a success.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            // Entries read back as null are skipped, so the list can be shorter
                            // than the array.
                            if (null != jsonObject) {
                                PaymentTransaction transaction =
                                        PaymentTransaction.parse(jsonObject);
                                orderList.add(transaction);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OrderListCallback callback = callbackRef.get();
                    if (null != callback) {
                        // The first page reports "" as its current cursor. An empty `nextOffset`
                        // is turned into "-1", e.g. `nextOffset` "" is delivered as nextCursor
                        // "-1".
                        callback.onOrderListLoaded(orderList, "",
                                TextUtils.isEmpty(nextOffset) ? "-1" : nextOffset);
                    }
                }

                @Override
                public void onFailure(int code, String message, Exception e) {
                    FirehoseReporter.reportApiTimeSince(ServerHosts.payHost,
                            requestStartMs, code, message, e.toString(), false,
                            "GomoPayApi.firstOrderListPage");
                    OrderListCallback callback = callbackRef.get();
                    if (null != callback) {
                        callback.onOrderListFailed(code, message);
                    }
                }
            });
        } else {
            // Later pages send only the token and the cursor the caller got from the previous
            // page.
            GomoPayApi.queryOrder(token, nextCursor, new PayCallback() {
                @Override
                public void onSuccess(String jsonStr, String nextOffset) {
                    FirehoseReporter.reportApiTimeSince(ServerHosts.payHost,
                            requestStartMs, 200, "", "", false, "GomoPayApi.nextOrderListPage");

                    ArrayList<PaymentTransaction> orderList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            if (null != jsonObject) {
                                PaymentTransaction transaction =
                                        PaymentTransaction.parse(jsonObject);
                                orderList.add(transaction);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OrderListCallback callback = callbackRef.get();
                    if (null != callback) {
                        // The cursor used for this request is echoed back as `currentCursor`, so
                        // the caller can tell which page arrived.
                        callback.onOrderListLoaded(orderList, nextCursor,
                                TextUtils.isEmpty(nextOffset) ? "-1" : nextOffset);
                    }
                }

                @Override
                public void onFailure(int code, String message, Exception e) {
                    FirehoseReporter.reportApiTimeSince(ServerHosts.payHost,
                            requestStartMs, code, message, e.toString(), false,
                            "GomoPayApi.nextOrderListPage");
                    OrderListCallback callback = callbackRef.get();
                    if (null != callback) {
                        callback.onOrderListFailed(code, message);
                    }
                }
            });
        }
    }


    /**
     * 订单列表获取回调
     */
    public interface OrderListCallback {

        /**
         * `currentCursor` is "" for the first page or the cursor that was requested; `nextCursor`
         * is "-1" when the SDK gave no further offset.
         */
        public void onOrderListLoaded(ArrayList<PaymentTransaction> orderList,
                                      String currentCursor, String nextCursor);

        /**
         * `errType` is the failure code from the payment SDK's `PayCallback`, passed through
         * unchanged.
         */
        public void onOrderListFailed(int errType, String errMsg);
    }
}
