/*
 * Carries only the top_rank_gift entry as a WeeklyStarEntranceBean, mapped by Gson through its
 * SerializedName key.
 */
package com.cs.glive.app.weeklystar;

import com.google.gson.annotations.SerializedName;

public class WeeklyStarTopRank {
	@SerializedName("top_rank_gift")
	private WeeklyStarEntranceBean topRankGift;

	public WeeklyStarEntranceBean getTopRankGift() {
		return topRankGift;
	}

	public void setTopRankGift(WeeklyStarEntranceBean topRankGift) {
		this.topRankGift = topRankGift;
	}
}
