/*
 * Listener for a login that reports its start, errors as a code with a message, and success as the
 * profile plus the isRegisted flag.
 */
package com.tortetix.liveaccountsdk.login.callback;

import com.tortetix.liveaccountsdk.profile.UserProfile;

public interface LoginStatusListener {

    void onStart();

    void onError(int code, String message);

    void onSuccess(UserProfile profile, boolean isRegisted);

}
