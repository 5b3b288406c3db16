package com.tencent;

/** Stand-in (Tencent IM SDK, not served): a one-to-one chat or a group (a live room's chat). */
public enum TIMConversationType {
    C2C, Group
}
