/*
 * Gson payload announcing a gift sent in a room, with room, anchor, cover image, gift and sender
 * details plus a nested attach_info object. That nested object is private and is read only through
 * isAnniversary and getAnniversaryWish.
 */
package com.cs.glive.app.live.bean.payload;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GiftNotice {
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("anchor_name")
    private String anchorName;
    @SerializedName("frontcover")
    private String frontcover;
    @SerializedName("gift_id")
    private String giftId;
    @SerializedName("sender_name")
    private String senderName;
    @SerializedName("sender_headpic")
    private String senderHeadpic;
    @SerializedName("attach_info")
    private AttachInfo attachInfo;

    public String getRoomId() {
        return roomId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderHeadpic() {
        return senderHeadpic;
    }

    public boolean isAnniversary() {
        // Tags are matched as a substring of one string, so ANNIVERSARY_ACTIVITY anywhere in it
        // counts; a missing attach_info or empty tags gives false.
        if (attachInfo != null && !TextUtils.isEmpty(attachInfo.giftTags)) {
            return attachInfo.giftTags.contains("ANNIVERSARY_ACTIVITY");
        }
        return false;
    }

    public String getAnniversaryWish() {
        // Non-anniversary gifts get an empty string, but an anniversary gift with no
        // anniversary_wish returns null.
        if (isAnniversary() && attachInfo != null) {
            return attachInfo.anniversaryWish;
        }
        return "";
    }

    private static class AttachInfo {
        @SerializedName("anniversary_wish")
        private String anniversaryWish;
        @SerializedName("gift_tags")
        private String giftTags;
    }
}
