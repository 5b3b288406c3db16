package com.tencent;

/** Stand-in (Tencent IM SDK, not served): group settings handed to init; the relay needs none. */
public class TIMGroupSettings {
}
