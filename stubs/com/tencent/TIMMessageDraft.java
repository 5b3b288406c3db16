package com.tencent;

/** Stand-in (Tencent IM SDK, not served): a conversation's unsent draft. */
public class TIMMessageDraft {
    private final long timestamp;

    TIMMessageDraft(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
