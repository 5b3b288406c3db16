/*
 * Carries a user's display data for the live room, with Gson key names on each field. The
 * constructors set only the id and nickname, and optionally the head picture and level. The
 * remaining fields are filled by setters or by deserialization. getDisplayName falls back to the
 * id, getGender converts the stored string on every call, and clone gives a copy that shares field
 * references.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import com.cs.glive.common.constant.Gender;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

/**
 * @description: 用户信息
 */
public class UserInfo implements Cloneable{

    @SerializedName("userId")
    private String userId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("headPic")
    private String headPic;

    @SerializedName("level")
    private int level;

    @SerializedName("contributeValue")
    private long contributeValue;

    @SerializedName("isRobot")
    private boolean robot;

    /**
     * Stored as an org.json JSONArray, so copies made by clone share this same array instance.
     */
    @SerializedName("mBadgeUrls")
    private JSONArray badgeUrls;

    @SerializedName("speakSignUrl")
    private String speakSignUrl;

    @SerializedName("isAnchorGuardian")
    private boolean anchorGuardian; // 是否是主播的守护

    @SerializedName("isGuardianTeamMember")
    private boolean guardianTeamMember; // 是否是主播守护团的成员

    @SerializedName("gender")
    private String gender;

    @SerializedName("mUserAnchorTitleIcon")
    private String anchorTitleIcon;

    @SerializedName("mAvatarDecorationId")
    private String avatarDecorationId;

    /**
     * All other fields keep their defaults: level 0, contribute value 0, every flag false, every
     * other string null.
     */
    public UserInfo(String userId , String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public UserInfo(String userId , String nickName , String headPic , int level) {
        this.userId = userId;
        this.nickName = nickName;
        this.headPic = headPic;
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A null or empty nickname shows the user id instead; for example, nickname "" with id "1024"
     * displays "1024".
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickName) ? userId : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarDecorationId() {
        return avatarDecorationId;
    }

    public void setAvatarDecorationId(String avatarDecorationId) {
        this.avatarDecorationId = avatarDecorationId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public int getLevel() {
        return level;
    }

    public void setContributeValue(long value) {
        this.contributeValue = value;
    }

    public long getContributeValueLong() {
        return contributeValue;
    }

    public boolean isRobot() {
        return robot;
    }

    public void setRobot(boolean robot) {
        this.robot = robot;
    }

    public JSONArray getBadgeUrls() {
        return badgeUrls;
    }

    public void setBadgeUrls(JSONArray badgeUrls) {
        this.badgeUrls = badgeUrls;
    }

    public String getSpeakSignUrl() {
        return speakSignUrl;
    }

    public void setSpeakSignUrl(String speakSignUrl) {
        this.speakSignUrl = speakSignUrl;
    }

    public boolean isAnchorGuardian() {
        return anchorGuardian;
    }

    public void setAnchorGuardian(boolean anchorGuardian) {
        this.anchorGuardian = anchorGuardian;
    }

    public boolean isGuardianTeamMember() {
        return guardianTeamMember;
    }

    public void setGuardianTeamMember(boolean guardianTeamMember) {
        this.guardianTeamMember = guardianTeamMember;
    }

    /**
     * The raw string is kept, and Gender.getGender converts it on each call.
     */
    public Gender getGender() {
        return Gender.getGender(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAnchorTitleIcon() {
        return anchorTitleIcon;
    }

    public void setAnchorTitleIcon(String anchorTitleIcon) {
        this.anchorTitleIcon = anchorTitleIcon;
    }

    /**
     * The class implements Cloneable, so super.clone returns a copy. If it ever threw, this method
     * would print the trace and return null.
     */
    @Override
    public Object clone() {
        UserInfo stu = null;
        try{
            stu = (UserInfo)super.clone();   //浅复制
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }
}
