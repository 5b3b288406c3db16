/*
 * Receives a log-in's result: the user's profile, or an error code and message.
 */
package com.tortetix.liveaccountsdk.login.callback;

import com.tortetix.liveaccountsdk.profile.UserProfile;

public interface LoginCallback {

    void onSuccess(UserProfile profile);

    void onError(int code, String message);
}
