/*
 * Delivers either three success strings or an error code, message and exception.
 */
package com.tortetix.transaction.callback;

public interface DetailCallback {
    void onDetailSuccess(String result, String detail, String extra);

    void onError(int errorCode, String errorMessage, Exception exception);
}
