/*
 * Holds one weekly-star activity parsed from JSON, either by Gson through the SerializedName keys
 * or by the hand-written fromJson, which reads the same keys with org.json. The nested top-rank
 * gift is held as a WeeklyStarEntranceBean.
 */
package com.cs.glive.app.weeklystar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class WeeklyStarBean {
	@SerializedName("activity_id")
	private String activityId;
	@SerializedName("top_rank_gift")
	private WeeklyStarEntranceBean topRankGift;
	@SerializedName("rankings_page_url")
	private String rankingsPageUrl;
	@SerializedName("status")
	private String status;
	@SerializedName("activity_gift_ids")
	private List<String> activityGiftIds;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public WeeklyStarEntranceBean getTopRankGift() {
		return topRankGift;
	}

	public void setTopRankGift(WeeklyStarEntranceBean topRankGift) {
		this.topRankGift = topRankGift;
	}

	public String getRankingsPageUrl() {
		return rankingsPageUrl;
	}

	public void setRankingsPageUrl(String rankingsPageUrl) {
		this.rankingsPageUrl = rankingsPageUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getActivityGiftIds() {
		return activityGiftIds;
	}

	public void setActivityGiftIds(List<String> activityGiftIds) {
		this.activityGiftIds = activityGiftIds;
	}

	/**
	 * Never returns null: a null object yields an empty bean with every field null. For a non-null
	 * object, missing string keys become the empty string through optString, and a missing gift id
	 * array becomes an empty list. A missing top_rank_gift still yields an entrance bean, with
	 * null gift id and image and rank 0.
	 */
	public static WeeklyStarBean fromJson(JSONObject object) {
		WeeklyStarBean weeklyStarData = new WeeklyStarBean();
		if (object != null) {
			weeklyStarData.setActivityId(object.optString("activity_id"));
			JSONArray jsonArray = object.optJSONArray("activity_gift_ids");
			List<String> giftIds = new ArrayList<>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Ids are kept in array order, one entry per array element.
					giftIds.add(jsonArray.optString(i));
				}
			}
			weeklyStarData.setActivityGiftIds(giftIds);
			weeklyStarData.setRankingsPageUrl(object.optString("rankings_page_url"));
			weeklyStarData.setStatus(object.optString("status"));
			WeeklyStarEntranceBean entranceData = new WeeklyStarEntranceBean();
			JSONObject entrance = object.optJSONObject("top_rank_gift");
			if (entrance != null) {
				entranceData.setGiftId(entrance.optString("gift_id"));
				entranceData.setImgUrl(entrance.optString("img_url"));
				entranceData.setRank(entrance.optInt("rank"));
			}
			weeklyStarData.setTopRankGift(entranceData);
		}
		return weeklyStarData;
	}

	@Override
	public String toString() {
		// The top-rank gift is printed under the label entrance rather than under its field name.
		return "WeeklyStarBean{" +
				"activityId='" + activityId + '\'' +
				", entrance=" + topRankGift +
				", rankingsPageUrl='" + rankingsPageUrl + '\'' +
				", status='" + status + '\'' +
				", activityGiftIds=" + activityGiftIds +
				'}';
	}
}
