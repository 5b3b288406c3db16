package com.tencent;

/** Stand-in (Tencent IM SDK, not served): log levels; the relay keeps no log. */
public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
