/*
 * Gson model of a reward activity: a status string, a delay before showing its dialog, and the
 * list of reward items. parse builds it from JSON.
 */
package com.cs.glive.app.act.model;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardActInfo {


    /**
     * Returns null for null content; any other input goes straight to GsonUtils.fromJson.
     */
    public static RewardActInfo parse(String content){
        return content == null ? null : GsonUtils.fromJson(content, RewardActInfo.class);
    }

    @SerializedName("status")
    private String status;

    /**
     * Mapped from dialog_show_after, and 0 when the field is absent.
     */
    @SerializedName("dialog_show_after")
    private int dialogShowAfter;

    @SerializedName("rewards")
    private List<RewardItem> rewards;

    public String getStatus() {
        return status;
    }

    public int getDialogShowAfter() {
        return dialogShowAfter;
    }

    public List<RewardItem> getRewards() {
        return rewards;
    }

    public void setRewards(List<RewardItem> rewards) {
        this.rewards = rewards;
    }
}
