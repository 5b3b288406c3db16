/*
 * Receives the outcome of an Instagram login from InstagramLoginClient, either a session or an
 * error.
 */
package com.tortetix.liveaccountsdk.login.instagram;

public interface InstagramLoginCallback {

    void onSuccess(InstagramSession session);

    void onError(InsLoginError error);
}
