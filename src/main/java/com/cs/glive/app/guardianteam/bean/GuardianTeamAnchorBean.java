/*
 * Gson-mapped holder for one anchor's guardian group entry: anchor id, name and head picture,
 * group name, fans level and badge name. Each field is read back through a getter, and there are
 * no setters.
 */
package com.cs.glive.app.guardianteam.bean;

import com.google.gson.annotations.SerializedName;

public class GuardianTeamAnchorBean {

    @SerializedName("anchor_id")
    private String anchorId;

    @SerializedName("anchor_name")
    private String anchorName;

    @SerializedName("anchor_headpic")
    private String anchorHeadPic;

    @SerializedName("group_name")
    private String groupName;

    /**
     * Stays 0 when the JSON lacks fans_level, because an int field keeps its default.
     */
    @SerializedName("fans_level")
    private int fansLevel;

    @SerializedName("badge_name")
    private String badgeName;

    public String getAnchorId() {
        return anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getAnchorHeadPic() {
        return anchorHeadPic;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public String getBadgeName() {
        return badgeName;
    }

}
