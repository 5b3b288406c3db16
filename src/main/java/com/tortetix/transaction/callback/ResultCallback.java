/*
 * Same shape as DetailCallback, but the success method is named onSuccess.
 */
package com.tortetix.transaction.callback;

public interface ResultCallback {
    void onError(int errorCode, String errorMessage, Exception exception);

    void onSuccess(String result, String detail, String extra);
}
