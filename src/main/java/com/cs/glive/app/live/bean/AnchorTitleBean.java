/*
 * Parsed form of one anchor title, built by hand from an org.json object rather than through Gson.
 * fromJson uses the opt getters, so a missing key gives an empty string for text fields and 0 for
 * numbers instead of throwing. status alone defaults to 1, the never-achieved value, so a title
 * with no status reads as never earned.
 */
package com.cs.glive.app.live.bean;

import org.json.JSONObject;

/**
 * One anchor title of /v1/anchor/title/info. status: 0 achieved this month, -1 not achieved this
 * month, 1 never achieved.
 */
public class AnchorTitleBean {
    private String titleId;
    private String name;
    private String icon;
    private String greyIcon;
    private String description;
    private int status;
    private long expireTime;
    private int obtainedTimes;
    private int sortOrder;

    /**
     * Null json gives null.
     */
    public static AnchorTitleBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AnchorTitleBean bean = new AnchorTitleBean();
        bean.titleId = json.optString("title_id");
        bean.name = json.optString("name");
        bean.icon = json.optString("icon");
        bean.greyIcon = json.optString("grey_icon");
        bean.description = json.optString("description");
        // The explicit default of 1 makes a missing status read as never achieved rather than as
        // 0, achieved this month.
        bean.status = json.optInt("status", 1);
        bean.expireTime = json.optLong("expire_time");
        bean.obtainedTimes = json.optInt("obtained_times");
        bean.sortOrder = json.optInt("sort_order");
        return bean;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getGreyIcon() {
        return greyIcon;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getObtainedTimes() {
        return obtainedTimes;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
