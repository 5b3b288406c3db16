/*
 * Describes a fan badge privilege on top of the PrivilegeItem fields: the anchor it belongs to,
 * its name, its level and two image sizes. Gson fills the fields by their SerializedName keys,
 * while parse builds or updates an item by hand from a JSONObject.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.manager.PrivilegeManager;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FansBadgeItem extends PrivilegeItem {
    @SerializedName("anchor_name")
    private String anchorName;
    @SerializedName("badge_name")
    private String badgeName;
    @SerializedName("level")
    private int level;
    @SerializedName("small_img_url")
    private String smallImgUrl;
    @SerializedName("medium_img_url")
    private String mediumImgUrl;

    public String getAnchorName() {
        return anchorName;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public int getLevel() {
        return level;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public String getMediumImgUrl() {
        return mediumImgUrl;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public void setMediumImgUrl(String mediumImgUrl) {
        this.mediumImgUrl = mediumImgUrl;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FansBadgeItem{");
        sb.append("anchorName='").append(anchorName).append('\'');
        sb.append(", badgeName='").append(badgeName).append('\'');
        sb.append(", level=").append(level);
        sb.append(", smallImgUrl='").append(smallImgUrl).append('\'');
        sb.append(", mediumImgUrl='").append(mediumImgUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Looks up an existing FANS_BADGE item by item_id through PrivilegeManager. If that item is a
     * FansBadgeItem, this same object is updated in place rather than a new one created, so anyone
     * holding it sees the new values. Missing keys are read as "" for strings and 0 for numbers,
     * and the item type is always set to FANS_BADGE. Null input returns null.
     */
    public static FansBadgeItem parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        String itemId = object.optString("item_id");
        FansBadgeItem badgeItem = null;
        PrivilegeItem privilegeItem = PrivilegeManager.getInstance().getItem(ItemType.FANS_BADGE.getType(), itemId);
        // A null result, or an item of another class, falls through to a fresh instance.
        if (privilegeItem instanceof FansBadgeItem) {
            badgeItem = (FansBadgeItem) privilegeItem;
        }
        if (badgeItem == null) {
            badgeItem = new FansBadgeItem();
        }
        badgeItem.setId(itemId);
        badgeItem.setUserItemId(object.optString("user_privilege_item_id"));
        badgeItem.setGetTime(object.optLong("get_time"));
        badgeItem.setFirstEquipTime(object.optLong("first_equip_time"));
        badgeItem.setExpireType(object.optString("expire_type"));
        badgeItem.setExpireTime(object.optLong("expire_time"));
        badgeItem.setAnchorName(object.optString("anchor_name"));
        badgeItem.setBadgeName(object.optString("badge_name"));
        badgeItem.setLevel(object.optInt("level"));
        badgeItem.setSmallImgUrl(object.optString("small_img_url"));
        badgeItem.setMediumImgUrl(object.optString("medium_img_url"));
        badgeItem.setImgUrl(object.optString("img_url"));
        badgeItem.setItemType(ItemType.FANS_BADGE.getType());
        return badgeItem;
    }
}
