/*
 * Mutable Gson payload holding, for one activity, two PkPlayerRank objects: the ranking of the
 * current anchor and that of the competitor. All three fields have getters and setters, and either
 * ranking is null when its key is missing from the JSON.
 */
package com.cs.glive.app.live.bean.payload;

import com.cs.glive.app.act.pk.PkPlayerRank;
import com.google.gson.annotations.SerializedName;

public class PkRanking {

    @SerializedName("activity_id")
    private String activityId;

    @SerializedName("current_anchor_ranking")
    private PkPlayerRank currentAnchorRanking;

    @SerializedName("competitor_ranking")
    private PkPlayerRank competitorRanking;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public PkPlayerRank getCurrentAnchorRanking() {
        return currentAnchorRanking;
    }

    public void setCurrentAnchorRanking(PkPlayerRank currentAnchorRanking) {
        this.currentAnchorRanking = currentAnchorRanking;
    }

    public PkPlayerRank getCompetitorRanking() {
        return competitorRanking;
    }

    public void setCompetitorRanking(PkPlayerRank competitorRanking) {
        this.competitorRanking = competitorRanking;
    }
}
