/*
 * Extends the live user info with a full profile: fan and following counts, coin totals,
 * experience, contribution value, an optional live room, anchor title, resume text and privacy
 * switches. parse creates an empty instance and calls readJson. readJson lets the parent read
 * first, then reads this class's keys and the nested live_room and user_anchor_title objects.
 * getBadgeIcon compares title expiry with server time. openProfile chooses the player or the
 * profile screen depending on whether a room id exists.
 */
package com.cs.glive.app.live.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.network.NetworkManager;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserProfile extends LiveUserInfo {

    /**
     * These Gson names differ from the keys readJson uses, such as fans_num, so Gson and readJson
     * read different formats.
     */
    @SerializedName("mFans")
    private long fansCount ;
    @SerializedName("mFollows")
    private long followingCount ;
    @SerializedName("mConsume")
    private long goldCoinConsume ;
    @SerializedName("mReceive")
    private long goldCoinReceive ;

    @SerializedName("mExperience")
    private long experience ;
    @SerializedName("mContributeValue")
    private long contributeValue ;
    @SerializedName("mRoomBean")
    private RoomBean room ;
    @SerializedName("mIsRobot")
    private boolean robot;
    @SerializedName("mIsSuperAdmin")
    private boolean superAdmin;
    @SerializedName("mAnchorTitle")
    private UserAnchorTitleBean anchorTitle;
    @SerializedName("mResume")
    private String resume;
    /**
     * Stored as 1 or 0, although the JSON hide_location value is a boolean that readJson converts.
     */
    @SerializedName("mIsHideLocation")
    private int hideLocation;

    //隐私设置项，拒收陌生人信息功能开关
    @SerializedName("refuse_stranger_msg_switch")
    private boolean refuseStrangerMsgSwitch;

    //直播日程入口开关
    @SerializedName("live_schedule_entrance_switch")
    private boolean liveScheduleEntranceSwitch;

    public long getFansCount()
    {
        return fansCount ;
    }

    public void setFansCount(long num)
    {
        fansCount = num ;
    }



    public long getFollowingCount()
    {
        return followingCount ;
    }

    public void setFollowingCount(long num)
    {
        followingCount = num ;
    }


    public long getGoldCoinConsume()
    {
        return goldCoinConsume ;
    }

    public void setGoldCoinConsume(long num)
    {
    	goldCoinConsume = num ;
    }


    public long getGoldCoinReceive()
    {
        return goldCoinReceive ;
    }

    public void setGoldCoinReceive(long goldCoinReceive)
    {
    	this.goldCoinReceive = goldCoinReceive;
    }


    public long getExperience(){
    	return experience;
    }
    
    public RoomBean getRoom(){
    	return room;
    }

    private void setRoom(RoomBean roombean){
    	this.room = roombean;
    }

	public UserProfile(String id, String name, int level, int starLevel,
					   String headpic, Gender gender, String todayOnline) {
		super(id, name, level, starLevel, headpic, gender, todayOnline);
	}

    public UserProfile() {
    }

	public boolean isRobot() {
        return robot;
    }

    /**
     * True only when a room was parsed and its id is non-empty. openProfile uses this to pick the
     * player screen.
     */
    public boolean hasRoom(){
    	return (room!=null&&!TextUtils.isEmpty(room.getRoomId()));
    }

	public long getContributeValue() {
		return contributeValue;
	}

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public UserAnchorTitleBean getAnchorTitle() {
        return anchorTitle;
    }

    public void setAnchorTitle(UserAnchorTitleBean anchorTitle) {
        this.anchorTitle = anchorTitle;
    }

    /**
     * Prefers the inherited issued title while its expiry is later than server time. It then falls
     * back to this class's anchor title under the same test, and otherwise returns null. For
     * example, an issued title whose expiry is already past falls through to the anchor title.
     */
    public String getBadgeIcon() {
        if(getAnchorIssueTitle() != null && getAnchorIssueTitle().getExpireTime() > NetworkManager.getInstance().syncServerTime()){
            return getAnchorIssueTitle().getIcon();
        }else if(getAnchorTitle() != null && getAnchorTitle().getExpireTime() > NetworkManager.getInstance().syncServerTime()){
            return getAnchorTitle().getIcon();
        }
        return null;
    }

    /**
     * Never returns an empty string. An unset or empty resume is replaced by the default string
     * from app resources, so setResume("") still reads back that default.
     */
    public String getResume() {
        if (TextUtils.isEmpty(resume)) {
            return LiveApplication.getInstance().getResources().getString(R.string.personal_profile_dec);
        }
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public int getHideLocation() {
        return hideLocation;
    }

    public void setHideLocation(int hideLocation) {
        this.hideLocation = hideLocation;
    }

    public boolean isRefuseStrangerMsgSwitch() {
        return refuseStrangerMsgSwitch;
    }

    public void setRefuseStrangerMsgSwitch(boolean refuseStrangerMsgSwitch) {
        this.refuseStrangerMsgSwitch = refuseStrangerMsgSwitch;
    }

    public boolean isLiveScheduleEntranceSwitch() {
        return liveScheduleEntranceSwitch;
    }

    public static UserProfile parse(JSONObject json) {
        UserProfile userProfile = new UserProfile();
        userProfile.readJson(json);
        return userProfile;
    }

    @Override
    public void readJson(JSONObject json) {
        // The parent reads first, then this method's own keys are applied. The relationship string
        // is handed to initRelationStatus.
        super.readJson(json);
    	fansCount = json.optLong("fans_num");
    	followingCount = json.optLong("following_num");
    	goldCoinReceive = json.optLong("gold_coin_receive");
    	goldCoinConsume = json.optLong("gold_coin_consume");
    	contributeValue = json.optLong("contribute_value");
    	experience = json.optLong("experience");
    	JSONObject livejson = json.optJSONObject("live_room");
        robot   = json.optBoolean("robot");
        String relationshipData   = json.optString("relationship");
        resume = json.optString("resume");
        refuseStrangerMsgSwitch = json.optBoolean("refuse_stranger_msg_switch");
        liveScheduleEntranceSwitch = json.optBoolean("live_schedule_entrance_switch");
        initRelationStatus(relationshipData);
        superAdmin = json.optBoolean("super_administrator");
        boolean hideLocationB = json.optBoolean("hide_location");
        int hideLocation = hideLocationB?1:0;
        // anchorTitle is replaced only when the key exists. Otherwise a value from an earlier
        // readJson or setAnchorTitle stays.
        if (json.has("user_anchor_title")) {
            anchorTitle = UserAnchorTitleBean.parse(json.optJSONObject("user_anchor_title"));
        }

        setHideLocation(hideLocation);

        // The room is set only when live_room is a JSON object, so reusing an instance can keep an
        // earlier room.
        if(livejson!=null){
        	setRoom(RoomBean.parse(livejson));
        }
    }

    @Override
    public void openProfile(Context context, String source, String from) {
        // The click is reported before navigating on both branches. With a room, the player opens
        // on that room; otherwise the profile screen gets the id from getId2 as a string.
        reportClick(source, from);
        if (hasRoom()) {
            LivePlayerActivity.launch(context, room, null, source, true);
        } else {
            UserProfileActivity.startWithSource(context, String.valueOf(getId2()), source);
        }
    }
}
