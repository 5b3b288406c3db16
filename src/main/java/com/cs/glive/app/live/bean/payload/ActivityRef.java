/*
 * Gson payload carrying only an activity id, read through a single getter.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class ActivityRef {
    @SerializedName("activity_id")
    private String activityId;

    public String getActivityId() {
        return activityId;
    }
}
