/*
 * Receives a token request's outcome: the access token, or an error code and message.
 */
package com.tortetix.liveaccountsdk;

public interface TokenCallback {

    void onSuccess(String accessToken);

    void onError(int code, String message);
}
