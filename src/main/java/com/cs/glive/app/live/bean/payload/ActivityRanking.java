/*
 * Gson payload pairing an activity id with that activity's ranking data; it exposes only getters,
 * so its fields come from deserialization.
 */
package com.cs.glive.app.live.bean.payload;

import com.cs.glive.app.act.template.ActTemplateRanking;
import com.google.gson.annotations.SerializedName;

public class ActivityRanking {
    @SerializedName("activity_id")
    private String activityId;
    @SerializedName("ranking")
    private ActTemplateRanking ranking;

    public String getActivityId() {
        return activityId;
    }

    public ActTemplateRanking getRanking() {
        return ranking;
    }
}
