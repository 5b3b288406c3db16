package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

/**
 * The anchor opened a link with a viewer: the stream that mixes both.
 */
public class LinkMicInfo {
    @SerializedName("link_url")
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }
}
