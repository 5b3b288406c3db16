package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The level message a user receives when a level or the experience changes.
 */
public class UserLevelInfo {
    @SerializedName("level")
    private int level;
    @SerializedName("anchor_level")
    private int anchorLevel;
    @SerializedName("experience")
    private long experience;

    public int getLevel() {
        return level;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public long getExperience() {
        return experience;
    }
}
