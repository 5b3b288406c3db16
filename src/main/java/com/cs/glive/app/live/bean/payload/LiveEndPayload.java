package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Broadcast by the anchor when the live ends: how long it lasted and how many viewers it had.
 */
public class LiveEndPayload {
    @SerializedName("living_seconds")
    private long livingSeconds;
    @SerializedName("viewer_count")
    private long viewerCount;

    public LiveEndPayload(long livingSeconds, long viewerCount) {
        this.livingSeconds = livingSeconds;
        this.viewerCount = viewerCount;
    }

    public long getLivingSeconds() {
        return livingSeconds;
    }

    public long getViewerCount() {
        return viewerCount;
    }
}
