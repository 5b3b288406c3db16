package com.tortetix.liveaccountsdk.register.callback;

/**
 * The SDK calls onError, which hands on to the caller's onFailure.
 */
public interface ExistenceCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String errorCode, Exception e);

    default void onError(int code, String errorCode, Exception e) {
        onFailure(code, errorCode, e);
    }
}
