/*
 * Groups several activity reward structures in one mutable holder: a starred gift box, red packet
 * themes, red packet results and two reward configuration objects. It has no parsing of its own,
 * so callers fill it through setters and read it through getters. Every field stays null until it
 * is set.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.app.act.model.RewardActInfo;
import com.cs.glive.app.act.reward.RewardActData;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.app.redpacket.data.RedPacketTheme;
import com.cs.glive.app.redpacket.data.RedPacketResult;

import java.util.List;

public class ActivityRewards {

    private StarredGiftBoxInfo starredGiftBox;
    /**
     * The setter stores the list reference, so later changes a caller makes to that list show
     * through the getter.
     */
    private List<RedPacketTheme> redPacketItems;
    private List<RedPacketResult> redPacketRecords;
    private RewardActData rewardConfig;
    private RewardActInfo activityConfig;

    public StarredGiftBoxInfo getStarredGiftBox() {
        return starredGiftBox;
    }

    public void setStarredGiftBox(StarredGiftBoxInfo starredGiftBox) {
        this.starredGiftBox = starredGiftBox;
    }

    public List<RedPacketTheme> getRedPacketItems() {
        return redPacketItems;
    }

    public void setRedPacketItems(List<RedPacketTheme> redPacketItems) {
        this.redPacketItems = redPacketItems;
    }

    public List<RedPacketResult> getRedPacketRecords() {
        return redPacketRecords;
    }

    public void setRedPacketRecords(List<RedPacketResult> redPacketRecords) {
        this.redPacketRecords = redPacketRecords;
    }

    public RewardActData getRewardConfig() {
        return rewardConfig;
    }

    public void setRewardConfig(RewardActData rewardConfig) {
        this.rewardConfig = rewardConfig;
    }

    public RewardActInfo getActivityConfig() {
        return activityConfig;
    }

    public void setActivityConfig(RewardActInfo activityConfig) {
        this.activityConfig = activityConfig;
    }

}
