/*
 * Holds one scheduled live preview: its id, start time, text and the last time the streamer was
 * live. Gson reads it from JSON through the SerializedName keys, and the class is Serializable so
 * it can be passed whole.
 */
package com.cs.glive.app.live.bean;

import java.io.Serializable;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LivePreviewScheduleBean implements Serializable {
    @SerializedName("schedule_id")
    private long scheduleId;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("content")
    private String content;
    @SerializedName("last_living_time")
    private long lastLivingTime; //最后直播时间

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastLivingTime() {
        return lastLivingTime;
    }

    public void setLastLivingTime(long lastLivingTime) {
        this.lastLivingTime = lastLivingTime;
    }

    /**
     * lastLivingTime is not part of this text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LivePreviewScheduleBean{");
        sb.append("mScheduleId=").append(scheduleId);
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mContent='").append(content).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Converts the JSONObject to its string form so GsonUtils can map it by the SerializedName
     * keys; null input returns null.
     */
    public static LivePreviewScheduleBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        return GsonUtils.fromJson(json.toString(), LivePreviewScheduleBean.class);
    }
}
