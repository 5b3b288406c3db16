package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * A viewer joined or renewed the anchor's guardian team (see GuardianUpdateMessage): the anchor
 * receives the price as diamonds.
 */
public class GuardianJoinMessage {
    @SerializedName("anchor_id")
    private String anchorId;
    @SerializedName("price")
    private int diamonds;
    @SerializedName("join")
    private boolean teamJoin;

    public String getAnchorId() {
        return anchorId;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public boolean isTeamJoin() {
        return teamJoin;
    }
}
