package com.tencent.qalsdk;

/** Stand-in (Tencent IM SDK, not served): told when the link to the message relay drops or returns. */
public interface QALConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String desc);
}
