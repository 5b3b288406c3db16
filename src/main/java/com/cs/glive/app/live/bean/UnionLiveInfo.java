/*
 * Describes the other room in a union live: its id, anchor, received count, stream URL, timing and
 * mode. Gson fills it using the SerializedName keys. parse deserializes the nested
 * union_live_room_info string, then overwrites two values with ones taken from the outer object.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UnionLiveInfo {
	@SerializedName("room_id")
	private String roomId;
	@SerializedName("anchor_id")
	private String anchorId;
	@SerializedName("anchor_name")
	private String anchorName;
	@SerializedName("anchor_headpic")
	private String anchorHeadPic;
	@SerializedName("received_num")
	private long receivedNum;
	@SerializedName("play_flv_url")
	private String playFlvUrl;
	@SerializedName("union_live_open_time")
	private long unionLiveOpenTime;
	/**
	 * Not taken from the nested room info. parse sets it from the outer received_num, while
	 * receivedNum comes from the nested object.
	 */
	@SerializedName("main_anchor_received_num")
	private long mainAnchorReceivedNum;
	@SerializedName("union_live_time")
	private int unionLiveTime;
	@SerializedName("union_live_mode")
	private String unionLiveMode;

	public String getRoomId() {
		return roomId;
	}
	
	public String getAnchorId() {
		return anchorId;
	}
	
	public String getAnchorName() {
		return anchorName;
	}
	
	public String getAnchorHeadPic() {
		return anchorHeadPic;
	}

	public long getReceivedNum() {
		return receivedNum;
	}
	
	public String getPlayFlvUrl() {
		return playFlvUrl;
	}
	
	public long getUnionLiveOpenTime() {
		return unionLiveOpenTime;
	}

	public void setUnionLiveOpenTime(long unionLiveOpenTime) {
		this.unionLiveOpenTime = unionLiveOpenTime;
	}
	
	public long getMainAnchorReceivedNum() {
		return mainAnchorReceivedNum;
	}
	
	public void setMainAnchorReceivedNum(long mainAnchorReceivedNum) {
		this.mainAnchorReceivedNum = mainAnchorReceivedNum;
	}

	public int getUnionLiveTime() {
		return unionLiveTime;
	}

	public String getUnionLiveMode() {
		return unionLiveMode;
	}

	/**
	 * A null json gives null. If GsonUtils yields null for the nested string, that null is
	 * returned without the outer values being applied.
	 */
	public static UnionLiveInfo parse(JSONObject json) {
        if (json != null) {
            UnionLiveInfo unionLiveInfo = GsonUtils.fromJson(json.optString("union_live_room_info"), UnionLiveInfo.class);
            if (unionLiveInfo != null) {
                unionLiveInfo.setMainAnchorReceivedNum(json.optLong("received_num"));
                // These outer values replace anything Gson read under the same names inside the
                // nested object.
                unionLiveInfo.setUnionLiveOpenTime(json.optLong("union_live_open_time"));
            }
            return unionLiveInfo;
        }
        return null;
    }

}
