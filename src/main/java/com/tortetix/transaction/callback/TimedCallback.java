/*
 * On success it passes a long time value between the result string and the extra string.
 */
package com.tortetix.transaction.callback;

public interface TimedCallback {
    void onError(int errorCode, String errorMessage, Exception exception);

    void onTimedSuccess(String result, long time, String extra);
}
