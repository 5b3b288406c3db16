/*
 * Details of a sent gift: ids, counts, an encoded info string, a numeric source, the sending user
 * and a multi-union-live flag. Code builds it through GiftInfo.Builder, whose build() passes the
 * builder to the constructor. The constructor copies each builder field and derives comboCount
 * instead of taking it from the builder. Getters then read the stored values, with
 * getBatchGiftCount and the two source checks adding small rules on top.
 */
package com.cs.glive.app.live.bean.payload;

import com.cs.glive.app.live.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class GiftInfo {
    @SerializedName("giftId")
    private String giftId;
    @SerializedName("giftGroupId")
    private String giftGroupId;
    @SerializedName("comboCount")
    private int comboCount;
    @SerializedName("batchGiftCount")
    private int batchGiftCount;
    @SerializedName("comboCountV2")
    private int comboCountV2;
    @SerializedName("encodeInfo")
    private String encodeInfo;
    @SerializedName("from")
    private int from;
    @SerializedName("userInfo")
    private UserInfo userInfo;
    @SerializedName("isMultiUnionLive")
    private boolean multiUnionLive;

    public GiftInfo(Builder builder) {
        this.giftId = builder.giftId;
        this.giftGroupId = builder.giftGroupId;
        this.comboCountV2 = builder.comboCountV2;
        this.batchGiftCount = builder.batchGiftCount;
        this.encodeInfo = builder.encodeInfo;
        // comboCount is the total gift count; for example, comboCountV2 5 and batchGiftCount 10
        // give 50. It uses the raw batch field, so when no batch count was set (0), comboCount is
        // 0 even though getBatchGiftCount reports 1.
        this.comboCount = comboCountV2 * batchGiftCount;
        this.from = builder.from;
        this.userInfo = builder.userInfo;
        this.multiUnionLive = builder.multiUnionLive;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftGroupId() {
        return giftGroupId;
    }

    public int getComboCount() {
        return comboCount;
    }

    public String getEncodeInfo() {
        return encodeInfo;
    }

    public int getBatchGiftCount() {
        // Zero or negative batch counts, including the unset default, are reported as 1.
        if (batchGiftCount <= 0) {
            return 1;
        }
        return batchGiftCount;
    }

    public int getComboCountV2() {
        return comboCountV2;
    }

    /**
     * from is compared against 1 and 2 only; any other value, such as the default 0, makes both
     * checks false.
     */
    public boolean isFromSourceOne() {
        return from == 1;
    }

    public boolean isFromSourceTwo() {
        return from == 2;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isMultiUnionLive() {
        return multiUnionLive;
    }

    /**
     * Every field left unset keeps its Java default (null, 0 or false) in the built GiftInfo.
     */
    public static class Builder {
        private String giftId;
        private String giftGroupId;
        private int comboCountV2;
        private int batchGiftCount;
        private String encodeInfo;
        private int from;
        private UserInfo userInfo;
        private boolean multiUnionLive;

        public Builder setGiftId(String giftId) {
            this.giftId = giftId;
            return this;
        }

        public Builder setGiftGroupId(String giftGroupId) {
            this.giftGroupId = giftGroupId;
            return this;
        }

        public Builder setEncodeInfo(String encodeInfo) {
            this.encodeInfo = encodeInfo;
            return this;
        }

        public Builder setBatchGiftCount(int batchGiftCount) {
            this.batchGiftCount = batchGiftCount;
            return this;
        }

        public Builder setComboCountV2(int comboCountV2) {
            this.comboCountV2 = comboCountV2;
            return this;
        }

        public Builder setFrom(int from) {
            this.from = from;
            return this;
        }

        public Builder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setMultiUnionLive(boolean multiUnionLive) {
            this.multiUnionLive = multiUnionLive;
            return this;
        }

        public GiftInfo build() {
            return new GiftInfo(this);
        }
    }
}
