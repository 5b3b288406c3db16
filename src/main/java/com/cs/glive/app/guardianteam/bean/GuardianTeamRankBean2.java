/*
 * Gson holder for a guardian group's ranking view: name, rank, score behind, announcement, top3
 * members and nested rank info. Unlike GuardianTeamBean it is not Parcelable, so it cannot go into
 * a Bundle as it stands. Only group name and announcement have setters, so callers can update
 * those two in place.
 */
package com.cs.glive.app.guardianteam.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuardianTeamRankBean2 {

    @SerializedName("group_name")
    private String groupName;

    /**
     * rank and scoreBehind stay 0 when their keys are missing from the JSON.
     */
    @SerializedName("rank")
    private int rank;

    @SerializedName("score_behind")
    private int scoreBehind;

    @SerializedName("announcement")
    private String announcement;

    @SerializedName("top3")
    private List<GuardianTeamMemberBean> members;

    @SerializedName("rank_info")
    private GuardianTeamRankBean rankInfo;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getRank() {
        return rank;
    }

    public int getScoreBehind() {
        return scoreBehind;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public List<GuardianTeamMemberBean> getMembers() {
        return members;
    }

    public GuardianTeamRankBean getRankInfo() {
        return rankInfo;
    }
}
