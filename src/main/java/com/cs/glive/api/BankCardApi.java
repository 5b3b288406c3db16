/*
 * Wraps the bank card endpoints: saving a card with POST, listing saved cards with GET and
 * choosing one with a signed PUT. Each call builds its request through NetworkManager's main API
 * and reports back through a weakly held callback. Replies for a caller that has been collected
 * are dropped. No state is kept between calls.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardApi {

    /**
     * Result of saveBankCard: the server's card_id on success, or the error code and message on
     * failure.
     */
    public interface BankCardCallback {

        void onCardSaved(String cardId);

        void onError(int errCode, String errMsg);
    }

    /**
     * Only non-empty text fields are sent, so an empty or null holder, bank name, account or
     * branch leaves its key out. default_card is sent unless an earlier put threw; a failing put
     * is only logged and the request still goes out.
     */
    public static void saveBankCard(BankCard bankCard, final BankCardCallback callback) {
        JSONObject params = new JSONObject();
        try {
            String accountHolder = bankCard.getAccountHolder();
            if (!TextUtils.isEmpty(accountHolder)) {
                params.put("real_name", accountHolder);
            }

            String bankName = bankCard.getBankName();
            if (!TextUtils.isEmpty(bankName)) {
                params.put("bank_name", bankName);
            }

            String accountNumber = bankCard.getBankAccount();
            if (!TextUtils.isEmpty(accountNumber)) {
                params.put("bank_account", accountNumber);
            }

            // The branch value is sent under the email key.
            String extraInfo = bankCard.getBankBranch();
            if (!TextUtils.isEmpty(extraInfo)) {
                params.put("email", extraInfo);
            }
            params.put("default_card", bankCard.isDefaultCard());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<BankCardCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/bank_card", params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString gives an empty string when card_id is absent, so onCardSaved may
                // receive an empty id.
                String cardId = response.optString("card_id");
                BankCardCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCardSaved(cardId);
                }
            }

            @Override
            public void onError(int errCode, String message, Object... args) {
                BankCardCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }
        });
    }

    /**
     * Returns the Volley request so the caller can keep or cancel it. Each element of bank_cards
     * becomes a BankCard through BankCard.fromJson, in server order.
     */
    public static Request<JSONObject> getBankCards(final ListCallback<BankCard> callback) {
        final WeakReference<ListCallback<BankCard>> callbackRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getMainApi().requestGet("/v1/bank_card", false, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                ArrayList<BankCard> data = new ArrayList<>();
                JSONArray bankCards = obj.optJSONArray("bank_cards");
                for (int i = 0; i < bankCards.length(); i++) {
                    BankCard bean = BankCard.fromJson((JSONObject) bankCards.opt(i));
                    data.add(bean);
                }

                ListCallback<BankCard> callback = callbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(data);
                }
            }

            @Override
            public void onError(int errCode, String message, Object... args) {
                ListCallback<BankCard> callback = callbackRef.get();
                if (callback != null) {
                    // Failures go to onPageChanged with the error code only; the message is not
                    // passed on.
                    callback.onPageChanged(errCode);
                }
            }
        });
    }

    /**
     * Callback for chooseBankCard: onBannersFailed is called on success and onError on failure.
     */
    public interface BankCardChooseCallback {

        void onBannersFailed();

        void onError(int errCode, String errMsg);
    }

    public static void chooseBankCard(String cardId, BankCardChooseCallback callback) {
        final WeakReference<BankCardChooseCallback> callbackRef = new WeakReference<>(callback);
        // cardId is appended to the path as given; for example, card 42 gives
        // /v1/bank_card/choose/42. Both string arguments are empty, and the reply body is ignored.
        NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.PUT, "/v1/bank_card/choose/" + cardId, "", "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                BankCardChooseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onBannersFailed();
                }
            }

            @Override
            public void onError(int errCode, String message, Object... args) {
                BankCardChooseCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }
        });
    }
}
