package com.tencent;

/** Stand-in (Tencent IM SDK, not served): where a message is in its sending. */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail
}
