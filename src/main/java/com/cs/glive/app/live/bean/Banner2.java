/*
 * Holds one banner record and decides whether it passes its targeting rules for this device at the
 * current time. Records arrive either through Gson, which uses the m-prefixed SerializedName keys,
 * or through fromJson, which reads snake_case keys from an org.json object. Both paths fill the
 * same public fields. isValid then compares those fields with the device type, country code,
 * client version and clock, and rejects the banner at the first rule that fails.
 */
package com.cs.glive.app.live.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.tortetix.liveaccountsdk.device.DeviceHelper;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Banner2 {
    @SerializedName("mBannerId")
    public String bannerId;
    @SerializedName("mType")
    public String type;
    @SerializedName("mImgUrl")
    public String imgUrl;
    @SerializedName("mAnchorId")
    public String anchorId;
    @SerializedName("mIntentUrl")
    public String intentUrl;
    /**
     * Compared with System.currentTimeMillis, so it is in epoch milliseconds; 0 means there is no
     * start bound.
     */
    @SerializedName("mBannerStartTime")
    public long startTime;
    /**
     * Epoch milliseconds like startTime; 0 means there is no end bound.
     */
    @SerializedName("mBannerEndTime")
    public long endTime;
    @SerializedName("mShowTitle")
    public boolean showTitle;
    /**
     * isValid accepts 0 and 1 and rejects every other value.
     */
    @SerializedName("mDType")
    public int dType = 0;
    /**
     * Null or empty means no country filter. Otherwise the device's upper-cased code must appear
     * as a substring, so a value like "US,GB" accepts both codes.
     */
    @SerializedName("mCountry")
    public String country;
    /**
     * The -1 default lets any client version of -1 or more pass the minimum check.
     */
    @SerializedName("mMinClientVersion")
    public int minClientVersion = -1;
    /**
     * -1 turns the maximum check off.
     */
    @SerializedName("mMaxClientVersion")
    public int maxClientVersion = -1;
    /**
     * Stays 0 when fromJson gets null or when Gson finds no key, but fromJson sets -1 when a
     * present object lacks the key.
     */
    @SerializedName("mSequence")
    public int sequence;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getIntentUrl() {
        return intentUrl;
    }

    public void setIntentUrl(String intentUrl) {
        this.intentUrl = intentUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setDType(int dType) {
        this.dType = dType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMinClientVersion(int minClientVersion) {
        this.minClientVersion = minClientVersion;
    }

    public void setMaxClientVersion(int maxClientVersion) {
        this.maxClientVersion = maxClientVersion;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Checks the rules in a fixed order: device type, country, minimum version, maximum version,
     * start, then end. It returns false at the first rule that fails and logs a warning naming
     * that field, and returns true only when all pass. Both time bounds are inclusive: with
     * startTime 1000 and endTime 2000, a clock of 1000 or 2000 passes, while 999 or 2001 fails.
     */
    public boolean isValid(Context context) {
        LogUtils.logDebug("banner", "checkBannerValid banner id :",
                this.bannerId, "all requirements: dtype(", this.dType
                , "), country(", this.country
                , "), min_client_version(", this.minClientVersion
                , "), max_client_version(", this.maxClientVersion
                , "), start_time(", this.startTime
                , "), end_time(", this.endTime, ")");
        // 0 means any device type, 1 is this client's device type
        if (this.dType != 0 && 1 != this.dType) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(dtype), require: "
                    , this.dType, ", current: ", 1);
            return false;
        }

        // Only the device code is upper-cased, so the banner's country list must itself be in
        // upper case for a match.
        String countryCode = DeviceInfo.getCountryCode(context).toUpperCase();
        if (!TextUtils.isEmpty(this.country) && !this.country.contains(countryCode)) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(country), require: "
                    , this.country, ", current: ", countryCode);
            return false;
        }

        int clientVersion = DeviceHelper.getClientVersion(context);
        if (clientVersion < this.minClientVersion) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(min_client_version), require: "
                    , this.minClientVersion, ", current: ", clientVersion);
            return false;
        }

        if (-1 != this.maxClientVersion && clientVersion > this.maxClientVersion) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(max_client_version), require: "
                    , this.maxClientVersion, ", current: ", clientVersion);
            return false;
        }

        long startTime = this.startTime;
        long endTime = this.endTime;
        long currTime = System.currentTimeMillis();
        if (startTime != 0 && currTime < startTime) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(start_time), require: ",
                    startTime, ", current: ", currTime);
            return false;
        }

        if (endTime != 0 && currTime > endTime) {
            LogUtils.logWarn("banner", "The value does not meet the requirements for this field(end_time), require: ",
                    endTime, ", current: ", currTime);
            return false;
        }

        LogUtils.logDebug("banner", "banner is valid");
        return true;
    }

    /**
     * Always returns a new Banner2. A null object yields one that holds only the field defaults.
     * Missing string keys become empty strings through optString, and missing numbers fall back to
     * the given defaults. So an absent country ("") turns off the country filter, absent version
     * bounds (-1) turn off both version checks, and absent times (0) leave the banner unbounded in
     * time.
     */
    public static Banner2 fromJson(JSONObject object) {
        Banner2 banner = new Banner2();
        if (object != null) {
            banner.setBannerId(object.optString("banner_id"));
            banner.setType(object.optString("banner_type"));
            banner.setImgUrl(object.optString("banner_url"));
            banner.setAnchorId(object.optString("anchor_id"));
            banner.setIntentUrl(object.optString("jump_url"));
            banner.setStartTime(object.optLong("start_time"));
            banner.setEndTime(object.optLong("end_time"));
            banner.setShowTitle(object.optBoolean("show_framework_title"));
            banner.setDType(object.optInt("dtype", 0));
            banner.setCountry(object.optString("country", ""));
            banner.setMinClientVersion(object.optInt("min_client_version", -1));
            banner.setMaxClientVersion(object.optInt("max_client_version", -1));
            banner.setSequence(object.optInt("sequence", -1));
        }
        return banner;
    }
}
