package com.cs.glive.app.guardianteam.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the weekly ranking of guardians across all teams: the user and the contribution
 * given this week.
 */
public class GuardianContributionBean {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("headpic")
    private String headpic;

    @SerializedName("user_level")
    private int userLevel;

    @SerializedName("title_icon")
    private String titleIcon;

    @SerializedName("contribution")
    private long contribution;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public long getContribution() {
        return contribution;
    }
}
