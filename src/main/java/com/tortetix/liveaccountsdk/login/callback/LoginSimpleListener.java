/*
 * Listener for one login attempt that hears of its start, then gets either the user profile or an
 * error code with a message.
 */
package com.tortetix.liveaccountsdk.login.callback;

import com.tortetix.liveaccountsdk.profile.UserProfile;

public interface LoginSimpleListener {

    void onStart();

    void onSuccess(UserProfile profile);

    void onError(int code, String message);

}
