/*
 * Describes one barrage type from the server: its type string, coin price and level condition,
 * read either by Gson or through fromJson.
 */
package com.cs.glive.app.barrage.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BarrageTypeConfig {
    @SerializedName("type")
    private String type;
    @SerializedName("gold_coin_num")
    private int goldCoinNum;
    @SerializedName("level_condition")
    private int levelCondition;

    public String getType() {
        return type;
    }

    public int getGoldCoinNum() {
        return goldCoinNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGoldCoinNum(int goldCoinNum) {
        this.goldCoinNum = goldCoinNum;
    }

    public void setLevelCondition(int levelCondition) {
        this.levelCondition = levelCondition;
    }

    /**
     * Always returns a config; for a null object the type stays null and both numbers stay 0,
     * while a missing key gives "" or 0 through the opt getters.
     */
    public static BarrageTypeConfig fromJson(JSONObject jo) {
        BarrageTypeConfig config = new BarrageTypeConfig();
        if (jo != null) {
            config.setType(jo.optString("type"));
            config.setGoldCoinNum(jo.optInt("gold_coin_num"));
            config.setLevelCondition(jo.optInt("level_condition"));
        }
        return config;
    }
}
