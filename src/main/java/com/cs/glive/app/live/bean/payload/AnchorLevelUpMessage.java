package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * An anchor reached a new anchor level; the room shows it in the chat.
 */
public class AnchorLevelUpMessage {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("headpic")
    private String avatar;
    @SerializedName("anchor_level")
    private int level;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }
}
