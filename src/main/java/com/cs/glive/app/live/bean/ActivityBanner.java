/*
 * Holds one activity banner read from a JSON object: its name, id, banner image URL and jump URL.
 * The static parse method builds an instance and fills the four fields from snake_case keys. Only
 * the banner and jump URLs have getters, so name and id can be set but not read from outside.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

public class ActivityBanner {

    private String activityName;
    private String activityId;
    private String bannerUrl;
    private String jumpUrl;

    public ActivityBanner() {

    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Never returns null. A null argument yields a banner whose four fields stay null, while a
     * present object gives "" for each missing key through optString.
     */
    public static ActivityBanner parse(JSONObject jsonObject) {
        ActivityBanner activityBanner = new ActivityBanner();
        if (jsonObject != null) {
            activityBanner.setActivityId(jsonObject.optString("activity_id"));
            activityBanner.setActivityName(jsonObject.optString("activity_name"));
            activityBanner.setBannerUrl(jsonObject.optString("banner_url"));
            activityBanner.setJumpUrl(jsonObject.optString("jump_url"));
        }
        return activityBanner;
    }

}
