/*
 * Covers the main API's withdrawal endpoints: submitting a diamond withdrawal, paging through past
 * withdrawal records, reading the withdrawal configuration and fetching a Payoneer registration
 * link. Each method holds its listener through a WeakReference, parses only a few fields from the
 * reply, and forwards the server's error code (and usually its message) on failure. Record paging
 * is driven by the caller: it passes a page query parameter and gets back both that value and the
 * next one, with "-1" standing in when the server sends none.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.WithdrawRecord;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawApi {

    /**
     * The body holds withdraw_way, diamond_num and card_id; card_id is omitted when it is null or
     * empty.
     */
    public static void withdraw(String withdrawWay, final String cardId, final int diamondNum, final WithdrawCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("withdraw_way", withdrawWay);
            if (!TextUtils.isEmpty(cardId)) {
                body.put("card_id", cardId);
            }
            body.put("diamond_num", diamondNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<WithdrawCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/withdraw",
                body, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // optString gives "" when tran_id is absent, so the listener can get an
                        // empty transaction id.
                        String tranId = response.optString("tran_id");

                        WithdrawCallback callback = weakRef.get();
                        if (callback != null) {
                            // diamondNum is the amount from the request, not a value read from the
                            // response.
                            callback.onWithdrawSuccess(tranId, diamondNum);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        WithdrawCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onWithdrawFailed(errorCode, msg);
                        }
                    }
                });
    }


    /**
     * The page query parameter that was requested is echoed back on both outcomes so the listener
     * can tell which page a reply belongs to.
     */
    public interface WithdrawRecordCallback {
        void onWithdrawRecordsLoaded(ArrayList<WithdrawRecord> records, String pageQueryParam, String next);

        void onWithdrawRecordsFailed(int retCode, String pageQueryParam);
    }

    /**
     * pageSize and pageQueryParam are handed to requestList, which builds the paged request to
     * /v1/withdraw/record.
     */
    public static void getWithdrawRecords(final int pageSize, final String pageQueryParam,
            final WithdrawRecordCallback callback) {
        final WeakReference<WithdrawRecordCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestList("/v1/withdraw/record", pageSize, pageQueryParam, false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // "-1" is used when the server gives no next_page_query_param; a caller
                        // paging with "p1" that gets no next value receives ("p1", "-1").
                        final String nextPageQueryParam = response.optString("next_page_query_param", "-1");
                        ArrayList<WithdrawRecord> list = new ArrayList<>();
                        JSONArray array = response.optJSONArray("withdraw_records");
                        // Records are converted in array order with WithdrawRecord.fromJson before
                        // the listener check, so the list is built even if it is then discarded.
                        for (int i = 0; i < array.length(); i++) {
                            list.add(WithdrawRecord.fromJson((JSONObject)array.opt(i)));
                        }

                        WithdrawRecordCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onWithdrawRecordsLoaded(list, pageQueryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        WithdrawRecordCallback parent = weakRef.get();
                        if (parent != null) {
                            // Failure reports the code and the requested page parameter; the
                            // message is not passed on.
                            parent.onWithdrawRecordsFailed(errorCode, pageQueryParam);
                        }
                    }
                });
    }


    public interface WithdrawConfigCallback {
        void onWithdrawConfigLoaded(String withdrawWay, String payoneerAccountStatus);

        void onWithdrawConfigFailed(int errorCode, String msg);
    }

    /**
     * Both values come from optString, so a missing withdraw_way or payoneer_account_status
     * reaches the listener as "".
     */
    public static void getWithdrawConfig(final WithdrawConfigCallback callback) {
        final WeakReference<WithdrawConfigCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestGet("/v1/withdraw/config",
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        WithdrawConfigCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onWithdrawConfigLoaded(response.optString("withdraw_way"),
                                    response.optString("payoneer_account_status"));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        WithdrawConfigCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onWithdrawConfigFailed(errorCode, msg);
                        }
                    }
                });
    }


    public interface PayoneerRegisterCallback {
        void onRegisterLink(String registerLink);

        void onRegisterFailed(int errorCode, String msg);
    }

    /**
     * The link is read with optString, so a reply without register_link yields "".
     */
    public static void registerPayoneer(final PayoneerRegisterCallback callback) {
        final WeakReference<PayoneerRegisterCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestGet("/v1/payment/payoneer/register_link",
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        PayoneerRegisterCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onRegisterLink(response.optString("register_link"));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        PayoneerRegisterCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onRegisterFailed(errorCode, msg);
                        }
                    }
                });
    }



    /**
     * diamondNum in onWithdrawSuccess is the amount the caller asked to withdraw.
     */
    public interface WithdrawCallback {
        void onWithdrawSuccess(String tranId, int diamondNum);

        void onWithdrawFailed(int errorCode, String msg);
    }
}
