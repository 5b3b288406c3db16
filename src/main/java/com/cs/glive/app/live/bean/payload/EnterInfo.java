/*
 * Payload describing how a user's room entry is shown: the entry type, an animation id and an
 * activity medal URL. Callers fill an EnterInfo.Builder and call build(), which hands the builder
 * to the constructor. The reward-animation flag is never set directly; the constructor derives it
 * from the entry type.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class EnterInfo {

    @SerializedName("is_reward_enter_animation")
    private boolean rewardEnterAnimation;
    @SerializedName("enter_type")
    private int enterType;
    @SerializedName("enter_anim_id")
    private String enterAnimId;
    @SerializedName("activity_medal_url")
    private String activityMedalUrl;

    public EnterInfo(Builder builder) {
        this.enterType = builder.enterType;
        // Only entry type 3 turns on the reward entry animation; any other value, including the
        // unset default 0, leaves it false.
        if (enterType == 3) {
            this.rewardEnterAnimation = true;
        } else {
            this.rewardEnterAnimation = false;
        }
        this.enterAnimId = builder.enterAnimId;
        // No getter reads the medal URL, so it leaves the object only through Gson serialization.
        this.activityMedalUrl = builder.activityMedalUrl;
    }

    public boolean isRewardEnterAnimation() {
        return rewardEnterAnimation;
    }

    public String getEnterAnimId() {
        return enterAnimId;
    }

    public int getEnterType() {
        return enterType;
    }

    public static class Builder {
        private int enterType;
        private String enterAnimId;
        private String activityMedalUrl;

        public Builder() {
        }

        public Builder setEnterType(int enterType) {
            this.enterType = enterType;
            return Builder.this;
        }

        public Builder setEnterAnimId(String enterAnimId) {
            this.enterAnimId = enterAnimId;
            return Builder.this;
        }

        public Builder setActivityMedalUrl(String url) {
            this.activityMedalUrl = url;
            return Builder.this;
        }

        public EnterInfo build() {
            return new EnterInfo(Builder.this);
        }
    }
}
