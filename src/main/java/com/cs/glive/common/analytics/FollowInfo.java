/*
 * Wraps a video id and an integer referer code under one "follow" key, so Gson writes them as a
 * nested object. Both classes take their values once, through their constructors.
 */
package com.cs.glive.common.analytics;

import com.google.gson.annotations.SerializedName;

public class FollowInfo {
    @SerializedName("follow")
    private FollowDetail follow;

    public FollowInfo(FollowDetail follow) {
        this.follow = follow;
    }

    public static class FollowDetail {
        @SerializedName("video_id")
        private String videoId;
        @SerializedName("referer")
        private int referer;

        public FollowDetail(String videoId, int referer) {
            this.videoId = videoId;
            this.referer = referer;
        }
    }
}
