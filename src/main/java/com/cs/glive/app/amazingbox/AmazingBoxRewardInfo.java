/*
 * Holds a box reward notice: the box id, the box image, and the image URL and name of the anchor's
 * and the user's prizes, filled by Gson or the setters. buildRewardText turns these into one
 * localized sentence and records the start and length of the box, anchor and user names in it so a
 * view can style those spans. Call buildRewardText before the text or span getters; until then the
 * text is null and each start is -1.
 */
package com.cs.glive.app.amazingbox;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.MultiLanguageManager;
import com.google.gson.annotations.SerializedName;

public class AmazingBoxRewardInfo {
    @SerializedName("box_img_url")
    private String boxImgUrl;
    @SerializedName("box_id")
    private String boxId;
    @SerializedName("anchor_vitem_img_url")
    private String anchorImgUrl;
    @SerializedName("anchor_vitem_name")
    private String anchorName;
    @SerializedName("user_vitem_img_url")
    private String userImgUrl;
    @SerializedName("user_vitem_name")
    private String userName;

    private String rewardText;

    /**
     * A start of -1 means the name was not found in rewardText; lengths stay 0 until a non-empty
     * name is measured.
     */
    private int boxNameStart = -1;
    private int boxNameLength = 0;
    private int anchorNameStart = -1;
    private int anchorNameLength = 0;
    private int userNameStart = -1;
    private int userNameLength = 0;

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBoxImgUrl() {
        return boxImgUrl;
    }

    public void setBoxImgUrl(String boxImgUrl) {
        this.boxImgUrl = boxImgUrl;
    }

    public String getAnchorImgUrl() {
        return anchorImgUrl;
    }

    public void setAnchorImgUrl(String anchorImgUrl) {
        this.anchorImgUrl = anchorImgUrl;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    // Builds the reward text and records where each name appears in it
    public void buildRewardText() {
        // The box name comes from the gift list by box id; if the gift is unknown or its name is
        // empty, the literal STR_BOX is used, so boxName is never empty below.
        GiftInfo item = GiftListManager.getInstance().getGiftById(boxId);
        String boxName = "";
        if (item != null) {
            boxName = item.getGiftName();
        }
        if (TextUtils.isEmpty(boxName)) {
            boxName = "STR_BOX";
        }
        String anchorName = "";
        if (!TextUtils.isEmpty(this.anchorName)) {
            anchorName = MultiLanguageManager.getInstance().resolve(this.anchorName, null);
        }
        String userName = "";
        if (!TextUtils.isEmpty(this.userName)) {
            userName = MultiLanguageManager.getInstance().resolve(this.userName, null);
        }
        // The template is chosen by which prize images exist, not by names: both URLs pick the
        // two-name text, one URL picks the matching single-name text, none picks the box-only
        // text. A missing name gets a placeholder only when its template uses it.
        if (!TextUtils.isEmpty(anchorImgUrl) && !TextUtils.isEmpty(userImgUrl)) {
            if (TextUtils.isEmpty(anchorName)) {
                anchorName = "STR_ANCHOR";
            }
            if (TextUtils.isEmpty(userName)) {
                userName = "STR_USER";
            }
            rewardText = String.format(LiveApplication.getInstance().getString(R.string.amazing_box_reward_both), boxName, anchorName, userName);
        } else if (!TextUtils.isEmpty(anchorImgUrl)) {
            if (TextUtils.isEmpty(anchorName)) {
                anchorName = "STR_ANCHOR";
            }
            rewardText = String.format(LiveApplication.getInstance().getString(R.string.amazing_box_reward_anchor), boxName, anchorName);
        } else if (!TextUtils.isEmpty(userImgUrl)) {
            if (TextUtils.isEmpty(userName)) {
                userName = "STR_USER";
            }
            rewardText = String.format(LiveApplication.getInstance().getString(R.string.amazing_box_reward_user), boxName, userName);
        } else {
            rewardText = String.format(LiveApplication.getInstance().getString(R.string.amazing_box_reward_none), boxName);
        }
        // indexOf finds the first match, so a name that also appears earlier in the template or
        // inside another name gets that earlier start. For example, with boxName "Box" and
        // rewardText "Lucky Box!", the start is 6 and the length 3.
        if (!TextUtils.isEmpty(boxName)) {
            boxNameLength = boxName.length();
            boxNameStart = rewardText.indexOf(boxName);
        }
        // A name resolved from data but left out of the chosen template keeps its length while its
        // start becomes -1, so check the start before styling.
        if (!TextUtils.isEmpty(anchorName)) {
            anchorNameLength = anchorName.length();
            anchorNameStart = rewardText.indexOf(anchorName);
        }
        if (!TextUtils.isEmpty(userName)) {
            userNameLength = userName.length();
            userNameStart = rewardText.indexOf(userName);
        }
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getBoxNameStart() {
        return boxNameStart;
    }

    public int getBoxNameLength() {
        return boxNameLength;
    }

    public int getAnchorNameStart() {
        return anchorNameStart;
    }

    public int getAnchorNameLength() {
        return anchorNameLength;
    }

    public int getUserNameStart() {
        return userNameStart;
    }

    public int getUserNameLength() {
        return userNameLength;
    }
}
