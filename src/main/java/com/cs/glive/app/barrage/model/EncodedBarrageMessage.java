/*
 * Gson model of a barrage to send: message text, type code and price are fixed at construction,
 * and the encoded info string is attached afterwards through setEncodeInfo, staying null until
 * then.
 */
package com.cs.glive.app.barrage.model;

import com.google.gson.annotations.SerializedName;

public class EncodedBarrageMessage {
    @SerializedName("encode_info")
    private String encodeInfo;
    @SerializedName("message")
    private String message;
    @SerializedName("danmu_type")
    private int danmuType;
    @SerializedName("price")
    private int price;

    /**
     * Price is stored as given; nothing here compares it with the type's configured price.
     */
    public EncodedBarrageMessage(String message, int danmuType, int price) {
        this.message = message;
        this.danmuType = danmuType;
        this.price = price;
    }

    public String getMessage() {
        return message;
    }

    public int getDanmuType() {
        return danmuType;
    }

    public String getEncodeInfo() {
        return encodeInfo;
    }

    public void setEncodeInfo(String encodeInfo) {
        this.encodeInfo = encodeInfo;
    }

    public int getPrice() {
        return price;
    }
}
