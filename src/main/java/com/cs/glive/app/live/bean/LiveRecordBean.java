/*
 * Holds one finished broadcast record for display. parse reads it from server JSON, and the Gson
 * key annotations let Gson fill the same fields. parse always sets type to 1. The text getters
 * turn the raw duration and start time into display strings. getTitle substitutes a localized
 * placeholder when no title was given.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.utils.TimeFormatUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Every record built by parse carries type 1. The Gson key for type is "mType", not a server field
 * that parse reads.
 */
public class LiveRecordBean {
    @SerializedName("title")
    private String title;

    @SerializedName("frontcover")
    private String coverUrl;

    @SerializedName("start_time")
    private long startTime;

    @SerializedName("duration")
    private int duration;

    @SerializedName("diamond_num")
    private long diamondNum;

    @SerializedName("total_member_num")
    private long totalMemberNum;

    @SerializedName("increase_fans_num")
    private long increaseFansNum;

    @SerializedName("praise_num")
    private long praiseNum;

    @SerializedName("mType")
    private int type;

    /**
     * Keys missing from the JSON leave the values org.json returns by default: "" for strings and
     * 0 for numbers. The only exception is type, which is forced to 1. The json argument must not
     * be null, because it is dereferenced straight away.
     */
    public static LiveRecordBean parse(JSONObject json) {
        LiveRecordBean record = new LiveRecordBean();

        record.setCoverUrl(json.optString("frontcover"));
        record.setTitle(json.optString("title"));
        record.setDuration(json.optInt("duration"));
        record.setDiamondNum(json.optLong("diamond_num"));
        record.setIncreaseFansNum(json.optLong("increase_fans_num"));
        record.setPraiseNum(json.optLong("praise_num"));
        record.setStartTime(json.optLong("start_time"));
        record.setTotalMemberNum(json.optLong("total_member_num"));
        record.setType(1);

        return record;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Passes the raw integer duration to TimeFormatUtils.formatSeconds, so the formatting depends
     * on that helper.
     */
    public String getDurationText() {
        return TimeFormatUtils.formatSeconds(duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * An empty or null title is replaced by the no_title resource string and stored in the field.
     * Later calls return that stored string without looking it up again.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = LiveApplication.getInstance().getResources().getString(R.string.no_title);
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Formats startTime with the fixed pattern yyyy-MM-dd HH:mm:ss through
     * TimeFormatUtils.formatTimestamp.
     */
    public String getStartTimeText() {
        return TimeFormatUtils.formatTimestamp(startTime, "yyyy-MM-dd HH:mm:ss");
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDiamondNum() {
        return diamondNum;
    }

    public void setDiamondNum(long diamondNum) {
        this.diamondNum = diamondNum;
    }

    public long getTotalMemberNum() {
        return totalMemberNum;
    }

    public void setTotalMemberNum(long totalMemberNum) {
        this.totalMemberNum = totalMemberNum;
    }

    public void setIncreaseFansNum(long increaseFansNum) {
        this.increaseFansNum = increaseFansNum;
    }

    public void setPraiseNum(long praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
