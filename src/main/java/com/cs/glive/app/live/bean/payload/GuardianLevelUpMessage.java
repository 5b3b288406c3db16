/*
 * Gson fills the three fields from the JSON keys user_id, team_name and level; an absent key
 * leaves null or 0, and nothing here sets them otherwise.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * The anchor's guardian team reached a new level.
 */
public class GuardianLevelUpMessage {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("team_name")
    private String teamName;
    @SerializedName("level")
    private int level;

    public String getUserId() {
        return userId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getLevel() {
        return level;
    }
}
