/*
 * Carries one barrage purchase whose four values are set once in the constructor and mapped to
 * snake_case JSON names for Gson; only the price can be read back.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

public class BarrageConsumption {
    @SerializedName("consumption_type")
    private String consumptionType;
    @SerializedName("barrage_type")
    private String barrageType;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("price")
    private int price;


    public BarrageConsumption(String consumptionType, String barrageType, String roomId, int price) {
        this.consumptionType = consumptionType;
        this.barrageType = barrageType;
        this.roomId = roomId;
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
