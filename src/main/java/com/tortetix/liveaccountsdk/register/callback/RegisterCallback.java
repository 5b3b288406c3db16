package com.tortetix.liveaccountsdk.register.callback;

/**
 * A caller may answer a failure as onError or as onFailure: the SDK calls onError, which hands on
 * to onFailure unless it is overridden.
 */
public interface RegisterCallback extends AccountCallback {

    @Override
    default void onError(int code, String errorCode, Exception e) {
        onFailure(code, errorCode, e);
    }

    default void onFailure(int code, String errorCode, Exception e) {
    }
}
