/*
 * Describes one prop item read from JSON: its name, amount, number of valid days and image URL.
 * The static parse fills all four fields.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class PropItem {

    private String itemName;
    private int amount;
    private int validDays;
    private String imgUrl;

    public PropItem() {

    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * A null object yields an item with null strings and zero numbers. A present object gives ""
     * or 0 for each missing key. item_name is stored but has no getter.
     */
    public static PropItem parse(JSONObject jsonObject) {
        PropItem propItem = new PropItem();
        if (jsonObject != null) {
            propItem.setItemName(jsonObject.optString("item_name"));
            propItem.setImgUrl(jsonObject.optString("img_url"));
            propItem.setAmount(jsonObject.optInt("amount"));
            propItem.setValidDays(jsonObject.optInt("valid_days"));
        }
        return propItem;
    }

}
