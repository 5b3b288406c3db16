/*
 * Describes the top-rank gift shown at a weekly-star entrance: gift id, image URL and rank. It is
 * filled field by field from WeeklyStarBean.fromJson, or by Gson through fromJsonString.
 */
package com.cs.glive.app.weeklystar;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class WeeklyStarEntranceBean {
	@SerializedName("gift_id")
	private String giftId;
	@SerializedName("img_url")
	private String imgUrl;
	@SerializedName("rank")
	private int rank;

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Parsing goes through GsonUtils, so the SerializedName keys gift_id, img_url and rank decide
	 * which JSON fields land here.
	 */
	public static WeeklyStarEntranceBean fromJsonString(String jsonStr) {
		return GsonUtils.fromJson(jsonStr, WeeklyStarEntranceBean.class);
	}

	@Override
	public String toString() {
		return "WeeklyStarEntranceBean{" +
				"giftId='" + giftId + '\'' +
				", imgUrl='" + imgUrl + '\'' +
				", rank=" + rank +
				'}';
	}
}
