/*
 * Request body for sending a gift, serialized by Gson under the SerializedName keys.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

public class GiftSendRequest {
    @SerializedName("room_id")
    private String roomId;

    @SerializedName("gift_id")
    private String giftId;

    @SerializedName("gift_price")
    private int giftPrice;

    @SerializedName("batch_gift_count")
    private int batchGiftCount;

    @SerializedName("user_id")
    private String userId;

    /**
     * The short constructor leaves these defaults: not a fake room, room type "CAMERA", and no
     * anniversary wish.
     */
    @SerializedName("fake_live_room")
    private boolean fakeLiveRoom = false;

    @SerializedName("room_type")
    private String roomType = "CAMERA";

    @SerializedName("anniversary_wish")
    private String anniversaryWish;

    public GiftSendRequest(String roomId, String giftId, int giftPrice, int batchGiftCount, String userId, boolean fakeLiveRoom, String roomType, String anniversaryWish) {
        this.roomId = roomId;
        this.giftId = giftId;
        this.giftPrice = giftPrice;
        this.batchGiftCount = batchGiftCount;
        this.userId = userId;
        this.fakeLiveRoom = fakeLiveRoom;
        this.roomType = roomType;
        this.anniversaryWish = anniversaryWish;
    }

    public GiftSendRequest(String roomId, String giftId, int giftPrice, int batchGiftCount, String userId) {
        this.roomId = roomId;
        this.giftId = giftId;
        this.giftPrice = giftPrice;
        this.batchGiftCount = batchGiftCount;
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getGiftId() {
        return giftId;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public String getUserId() {
        return userId;
    }
}
