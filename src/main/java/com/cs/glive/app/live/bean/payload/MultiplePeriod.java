/*
 * Read-only Gson payload for a multiplier period of an activity, carrying a message type, activity
 * id, integer multiple, time left and a background image.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class MultiplePeriod {

    @SerializedName("msg_type")

    private String msgType;
    @SerializedName("activity_id")
    private String activityId;

    @SerializedName("multiple")
    private int multiple;

    /**
     * The time left is an int in whatever unit the sender uses, and an absent value reads as 0.
     */
    @SerializedName("multiple_period_left_time")
    private int multiplePeriodLeftTime;

    @SerializedName("multiple_period_background_img")
    private String multiplePeriodBackgroundImg;

    public String getActivityId() {
        return activityId;
    }

    public String getMsgType() {
        return msgType;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getMultiplePeriodLeftTime() {
        return multiplePeriodLeftTime;
    }


    public String getMultiplePeriodBackgroundImg() {
        return multiplePeriodBackgroundImg;
    }
}
