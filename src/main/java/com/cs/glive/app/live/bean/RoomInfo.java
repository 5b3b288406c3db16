/*
 * Supplies a row's display values, most of them read from an attached UserInfo, alongside its own
 * title, subtitle, unread count, tag, extra text and free-form payload. Each getter that reads
 * UserInfo returns a fallback when none is set: an empty string, 0, false or null, depending on
 * the getter.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONArray;

public class RoomInfo {

    private UserInfo info;
    private String title;
    private int unreadCount;
    private String subtitle;
    private Object payload;
    /**
     * Starts as an empty string, so getExtra returns non-null until null is set.
     */
    private String extra = "";
    private String tag;

    public RoomInfo() {
    }

    /**
     * Returns the user id; the user's display name comes from getDisplaySubtitle instead.
     */
    public String getDisplayName() {
        if (null != this.info) {
            return this.info.getUserId();
        }
        return "";
    }

    public String getDisplaySubtitle() {
        if (null != this.info && null != this.info.getDisplayName()) {
            return this.info.getDisplayName();
        }
        return "";
    }

    public int getLevel() {
        if (null != this.info) {
            return this.info.getLevel();
        }
        return 0;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Reports the user's anchor-guardian flag, or false without a user.
     */
    public boolean isLive() {
        if (this.info != null) {
            return info.isAnchorGuardian();
        }
        return false;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns the user's badge URL array, or null without a user.
     */
    public JSONArray getMediaArray() {
        if (this.info != null) {
            return info.getBadgeUrls();
        }
        return null;
    }

    /**
     * Returns the user's speak-sign URL, or null without a user.
     */
    public String getMediaUrl() {
        if (this.info != null) {
            return info.getSpeakSignUrl();
        }
        return null;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public String getCoverUrl() {
        if (this.info != null) {
            return info.getHeadPic();
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Reports the user's guardian-team membership, or false without a user.
     */
    public boolean isFollowed() {
        if (null != this.info) {
            return info.isGuardianTeamMember();
        }
        return false;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
