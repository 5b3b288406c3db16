package com.tencent;

/** Stand-in (Tencent IM SDK, not served): the kinds of message element the app tells apart. */
public enum TIMElemType {
    Text, Custom, GroupSystem
}
