/*
 * Describes one received gift for display. It combines the sender, the payload GiftInfo from the
 * event (giftConfig) and the catalogue GiftInfo looked up in GiftListManager. It is built only
 * through GiftItemBuilder, which copies the sender's fields when the sender is set. The count and
 * value methods derive totals from giftConfig, with fallbacks when it is missing or holds
 * non-positive values.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.app.live.bean.payload.GiftInfo;
import com.cs.glive.manager.GiftListManager;

public class GiftItem {
    private String giftId;
    private String senderId;
    private String senderName;
    private String senderAvatar;
    private int senderLevel;
    private UserInfo sender;
    private GiftInfo giftConfig;
    /**
     * The catalogue entry, a different class from giftConfig despite the shared simple name.
     */
    private com.cs.glive.app.live.bean.GiftInfo giftInfo;
    private int priority = -1;

    private GiftItem(GiftItemBuilder giftItemBuilder) {
        this.giftId = giftItemBuilder.giftId;
        this.senderId = giftItemBuilder.senderId;
        this.senderName = giftItemBuilder.senderName;
        this.senderAvatar = giftItemBuilder.senderAvatar;
        this.senderLevel = giftItemBuilder.senderLevel;
        this.sender = giftItemBuilder.sender;
        this.giftConfig = giftItemBuilder.giftConfig;
        this.giftInfo = giftItemBuilder.giftInfo;
        this.priority = giftItemBuilder.priority;
    }

    public int getCount() {
        int count = 1;
        if (giftConfig != null) {
            count = giftConfig.getBatchGiftCount();
        }

        // A batch count of zero or less, or a missing config, counts as one gift.
        return count <= 0 ? 1 : count;
    }

    public int getUnitValue() {
        int value = 0;
        if (giftConfig != null) {
            // Prefers the v2 combo count and falls back to the older one when v2 is not positive.
            // The result is 0 without a config.
            value = giftConfig.getComboCountV2();
            if (value <= 0) {
                value = giftConfig.getComboCount();
            }
        }

        return value;
    }

    public boolean isSpecial() {
        return giftConfig != null && giftConfig.isFromSourceOne();
    }

    public int getTotalValue() {
        // Example: a batch count of 3 with a unit value of 10 gives 30.
        return getCount() * getUnitValue();
    }

    public String getGiftId() {
        return giftId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public UserInfo getSender() {
        return sender;
    }

    public GiftInfo getGiftConfig() {
        return giftConfig;
    }

    public com.cs.glive.app.live.bean.GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public int getPriority() {
        return priority;
    }


    /**
     * Collects the fields for GiftItem. Priority defaults to -1 unless set.
     */
    public static class GiftItemBuilder {
        private String giftId;
        private String senderId;
        private String senderName;
        private String senderAvatar;
        private int senderLevel;
        private UserInfo sender;
        private GiftInfo giftConfig;
        private com.cs.glive.app.live.bean.GiftInfo giftInfo;
        private int priority = -1;

        public GiftItemBuilder() {
        }

        public GiftItemBuilder setGiftId(String giftId) {
            this.giftId = giftId;

            return this;
        }

        /**
         * sender must be non-null. Its id, name, head picture and level are copied at this point,
         * so later changes to the UserInfo do not reach these copied fields.
         */
        public GiftItemBuilder setSender(UserInfo sender) {
            this.sender = sender;
            this.senderId = sender.getUserId();
            this.senderName = sender.getDisplayName();
            this.senderAvatar = sender.getHeadPic();
            this.senderLevel = sender.getLevel();

            return this;
        }

        public GiftItemBuilder setGiftConfig(GiftInfo giftConfig) {
            this.giftConfig = giftConfig;

            return this;
        }

        /**
         * Looks up the catalogue entry by the given id, independent of setGiftId. The result is
         * whatever GiftListManager returns for that id.
         */
        public GiftItemBuilder setGiftInfo(String giftId) {
            this.giftInfo = GiftListManager.getInstance().getGiftById(giftId);

            return this;
        }

        public GiftItemBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public GiftItem build() {
            return new GiftItem(this);
        }

    }
}
