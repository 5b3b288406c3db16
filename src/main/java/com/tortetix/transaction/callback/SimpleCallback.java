/*
 * Carries one result string on success; TransactionSdk reports -2 and -5 through onError.
 */
package com.tortetix.transaction.callback;

public interface SimpleCallback {
    void onError(int errorCode, String errorMessage, Exception exception);

    void onSuccess(String result);
}
