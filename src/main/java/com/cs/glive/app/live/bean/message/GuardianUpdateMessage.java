package com.cs.glive.app.live.bean.message;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the room when a viewer joins or renews the anchor's guardian team; rooms read it back
 * as a GuardianJoinMessage.
 */
public class GuardianUpdateMessage {
    @SerializedName("anchor_id")
    private String anchorId;
    @SerializedName("price")
    private int price;
    @SerializedName("join")
    private boolean join;

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }
}
