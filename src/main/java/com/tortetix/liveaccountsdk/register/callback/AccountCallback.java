/*
 * Receives an account request's result: the raw response text, or a code, an error code and the
 * exception.
 */
package com.tortetix.liveaccountsdk.register.callback;

public interface AccountCallback {

    void onSuccess(String response);

    void onError(int code, String errorCode, Exception e);
}
