/*
 * Wraps an existing UserInfo with an EnterInfo badge. The constructor copies the user's id, name,
 * head picture, level, badge URLs and guardian flag into a new instance, so one object carries
 * both the user and the badge.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.app.live.bean.payload.EnterInfo;

public class DecoratedUserInfo extends UserInfo {
    private EnterInfo badge;

    /**
     * userInfo must be non-null, since its getters are called directly; badge may be null.
     */
    public DecoratedUserInfo(UserInfo userInfo, EnterInfo badge) {
        super(userInfo.getUserId(), userInfo.getDisplayName(), userInfo.getHeadPic(), userInfo.getLevel());
        setBadgeUrls(userInfo.getBadgeUrls());
        setAnchorGuardian(userInfo.isAnchorGuardian());
        this.badge = badge;
    }

    public int getBadgeLevel() {
        int badgeLevel = 0;
        if (badge != null) {
            badge.getEnterType();
        }

        return badgeLevel;
    }

    public String getBadgeName() {
        String badgeName = null;
        if (badge != null) {
            // The badge name is the EnterInfo's enter animation id. It stays null when no badge
            // was given.
            badgeName = badge.getEnterAnimId();
        }

        return badgeName;
    }
}
