package com.tortetix.gomopay.googlepay.listener;

import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.model.PayRequest;

/** What a payment flow tells its caller: the order was made, then it was paid or it failed. */
public interface GooglePayListener {
    void onOrderSuccess(PayRequest payRequest);

    void onPaySuccess(PayRequest payRequest);

    void onPayFailure(PayRequest payRequest, GooglePayResult result);
}
