package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * A room administrator, as the anchor hands the list to a viewer who enters.
 */
public class AdminInfo {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String name;

    public AdminInfo(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
