/*
 * Read-only Gson payload: each field is filled from its JSON key, and absent keys leave null or 0.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * A robot member of the room sends a gift.
 */
public class RobotSendGift {
    /**
     * The sender's id arrives under user_id and is exposed through getId.
     */
    @SerializedName("user_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("headpic")
    private String avatar;
    @SerializedName("level")
    private int level;
    @SerializedName("gift_id")
    private String giftId;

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

    public String getGiftId() {
        return giftId;
    }
}
