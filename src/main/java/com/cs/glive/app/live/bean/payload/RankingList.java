/*
 * Gson wrapper for the rankings array. The list is null when the key is missing, and both the
 * getter and setter pass the same list reference.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingList {
    @SerializedName("rankings")
    private List<ActivityRanking> rankings;

    public List<ActivityRanking> getRankings() {
        return rankings;
    }

    public void setRankings(List<ActivityRanking> rankings) {
        this.rankings = rankings;
    }
}
