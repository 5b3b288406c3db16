package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the anchor's link with a viewer is up.
 */
public class LinkMicStatus {
    @SerializedName("connected")
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
