/*
 * Request body for publishing a recorded video. The constructor fills all six fields at once and
 * Gson serializes them under the keys shown. There are no getters or setters, so the values are
 * fixed after construction, and toString lists all six.
 */
package com.cs.glive.app.shortvideo.common.bean;

import com.google.gson.annotations.SerializedName;

public class UploadVideoInfo {

    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("publisherId")
    private String publisherId;
    @SerializedName("staticCover")
    private String staticCover;
    @SerializedName("title")
    private String title;
    @SerializedName("topicId")
    private int topicId;
    @SerializedName("resolution")
    private String resolution;

    public UploadVideoInfo(String videoUrl, String publisherId, String staticCover, String title, int topicId, String resolution) {
        this.videoUrl = videoUrl;
        this.publisherId = publisherId;
        this.staticCover = staticCover;
        this.title = title;
        this.topicId = topicId;
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        return "UploadVideoInfoBean{" +
                "videoUrl='" + videoUrl + '\'' +
                ", publisherId='" + publisherId + '\'' +
                ", staticCover='" + staticCover + '\'' +
                ", title='" + title + '\'' +
                ", topicId=" + topicId +
                ", resolution='" + resolution + '\'' +
                '}';
    }
}
