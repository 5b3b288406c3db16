package com.tencent;

/** Stand-in (Tencent IM SDK, not served): a group message's priority; the relay delivers all alike. */
public enum TIMMessagePriority {
    High, Normal, Low
}
