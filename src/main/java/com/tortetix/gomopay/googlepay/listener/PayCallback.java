package com.tortetix.gomopay.googlepay.listener;

import com.tortetix.gomopay.googlepay.core.GooglePayResult;
import com.tortetix.gomopay.model.PayRequest;

/** The end of a silent re-verification of a purchase left over from an earlier flow. */
public interface PayCallback {
    void onSuccess(PayRequest payRequest);

    void onFail(PayRequest payRequest, GooglePayResult error);
}
