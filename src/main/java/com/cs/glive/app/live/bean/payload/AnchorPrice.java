/*
 * Mutable Gson payload holding an anchor id, an integer price and a join flag, each with a plain
 * getter and setter.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class AnchorPrice {
    @SerializedName("price")
    private int price;
    /**
     * The JSON key is_join maps to the join field, which is read through isJoin.
     */
    @SerializedName("is_join")
    private boolean join;
    @SerializedName("anchor_id")
    private String anchorId;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
