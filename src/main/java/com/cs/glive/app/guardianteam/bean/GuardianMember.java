package com.cs.glive.app.guardianteam.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a guardian team's member ranking: the member, the contribution given to the team and
 * the member's fan badge in it.
 */
public class GuardianMember {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("headpic")
    private String headpic;

    @SerializedName("contribution")
    private long amount;

    @SerializedName("user_level")
    private int level;

    @SerializedName("fans_level")
    private int fansLevel;

    @SerializedName("badge_name")
    private String badgeName;

    @SerializedName("badge_icon")
    private String badgeIcon;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public long getAmount() {
        return amount;
    }

    public int getLevel() {
        return level;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }
}
