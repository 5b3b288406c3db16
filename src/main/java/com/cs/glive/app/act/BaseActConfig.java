/*
 * Base of the activity configs that Gson fills from JSON, using the key named in each
 * @SerializedName. A key missing from the JSON leaves its field null, or 0 for version. No setters
 * exist, so the values are only filled during deserialisation.
 */
package com.cs.glive.app.act;

import com.google.gson.annotations.SerializedName;

/**
 * What every activity config carries: its id, page, status (see LiveStatus), version and task group.
 */
public class BaseActConfig {

    @SerializedName("activity_id")
    private String activityId;

    @SerializedName("activity_url")
    private String actUrl;

    @SerializedName("status")
    private String status;

    @SerializedName("version")
    private int version;

    @SerializedName("group_id")
    private String groupId;

    public String getActivityId() {
        return activityId;
    }

    public String getActUrl() {
        return actUrl;
    }

    public String getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public String getGroupId() {
        return groupId;
    }
}
