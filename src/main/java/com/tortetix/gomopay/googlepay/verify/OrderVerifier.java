package com.tortetix.gomopay.googlepay.verify;

import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.model.PayRequest;
import com.tortetix.gomopay.utils.PayHttpApi;
import com.tortetix.http.response.Response;

import java.util.List;

import org.json.JSONObject;

/** Has the pay gateway verify a store purchase against the order it was made for. */
public class OrderVerifier {

    public interface VerifyCallback {
        void onVerifySuccess(PayRequest payRequest);

        void onVerifyFail(PayRequest payRequest, GooglePayResult error);
    }

    /**
     * Runs on the calling thread. Throws an Exception("timeout") when the gateway gives no answer,
     * so that the caller can offer to try again.
     */
    public static void verify(String accountId, String authToken, String orderId, String packageName,
                              String productId, List<String> cancellationProductIds, String purchaseToken,
                              String price, PayRequest payRequest, VerifyCallback callback) throws Exception {
        Response response = PayHttpApi.verifyGooglePurchase(accountId, authToken, orderId, packageName,
                payRequest.getItemType(), productId, cancellationProductIds, purchaseToken, price,
                payRequest.getCustomerOrderId());
        if (response == null) {
            throw new Exception("timeout");
        }
        JSONObject json = new JSONObject(response.getBody());
        JSONObject errorResult = json.optJSONObject("error_result");
        String errorCode = errorResult == null ? "JSON_EXCEPTION" : errorResult.optString("error_code");
        if ("SUCCESS".equals(errorCode)) {
            callback.onVerifySuccess(payRequest);
        } else {
            callback.onVerifyFail(payRequest, new GooglePayResult(response.getCode(), errorCode,
                    errorResult == null ? "" : errorResult.optString("error_msg")));
        }
    }
}
