package com.tencent;

/** Stand-in (Tencent IM SDK, not served): told when the same account signs in elsewhere. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
