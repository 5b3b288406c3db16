package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

/**
 * What a gift message's secret decrypts to (keyed by the room id): the gift, its price, the room
 * and the sender the server issued it for.
 */
public class GiftVerification {
    @SerializedName("gift_id")
    private String giftId;
    @SerializedName("price")
    private int price;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("user_id")
    private String userId;

    public String getGiftId() {
        return giftId;
    }

    public int getPrice() {
        return price;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }
}
