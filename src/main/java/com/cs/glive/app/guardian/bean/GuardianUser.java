package com.cs.glive.app.guardian.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user who holds or takes the guardian seat of a room, and the diamonds that cost.
 */
public class GuardianUser {
    @SerializedName("user_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("headpic")
    private String avatar;
    @SerializedName("level")
    private int level;
    @SerializedName("diamonds")
    private int diamonds;

    public String getId() {
        return id;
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

    public int getDiamonds() {
        return diamonds;
    }
}
