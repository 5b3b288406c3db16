package com.tencent.qalsdk;

/** Stand-in (Tencent IM SDK, not served): holds the listener of the link to the message relay. */
public class QALSDKManager {
    private static final QALSDKManager INSTANCE = new QALSDKManager();
    private QALConnListener listener;

    public static QALSDKManager getInstance() {
        return INSTANCE;
    }

    public void setConnectionListener(QALConnListener listener) {
        this.listener = listener;
    }

    /** Called by the relay client when its long poll gets through again. */
    public void notifyConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    /** Called by the relay client when its long poll fails. */
    public void notifyDisconnected(int code, String desc) {
        if (listener != null) {
            listener.onDisconnected(code, desc);
        }
    }
}
