/*
 * Holds a gold coin count, a diamond count and a coin image link, either built from a JSON object
 * by fromJson or set field by field.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class CoinBalance {
    private String coinImgUrl;
    private int goldCoin;
    private int diamond;

    public String getCoinImgUrl() {
        return coinImgUrl;
    }

    public void setCoinImgUrl(String coinImgUrl) {
        this.coinImgUrl = coinImgUrl;
    }

    public int getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(int goldCoin) {
        this.goldCoin = goldCoin;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    /**
     * Expects a non-null object. Absent keys leave the image link as an empty string and both
     * counts at 0, following org.json's opt methods.
     */
    public static CoinBalance fromJson(JSONObject object){
        String coinImgUrl = object.optString("gold_coin_img_url");
        int goldCoin = object.optInt("gold_coin");
        int diamond = object.optInt("diamond");
        CoinBalance coinBalance = new CoinBalance();
        coinBalance.setCoinImgUrl(coinImgUrl);
        coinBalance.setGoldCoin(goldCoin);
        coinBalance.setDiamond(diamond);
        return coinBalance;
    }
}
