/*
 * Describes one topic: id, title, introduction, banner, video count, a cover picture with its
 * "width*height" resolution text, and a list of top videos, all filled by Gson. Cover width and
 * height are parsed from that text on first use, with -1 marking a value not yet parsed. trackShow
 * reports the topic show event once per instance, while trackPlay reports on every call.
 */
package com.cs.glive.app.shortvideo.common.bean;

import android.text.TextUtils;

import com.cs.glive.common.stats.EventTracker;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicInfo {

    @SerializedName("topicId")
    private int topicId;
    @SerializedName("title")
    private String title;
    @SerializedName("introduce")
    private String introduce;
    @SerializedName("bannerUrl")
    private String bannerUrl;
    @SerializedName("videoNum")
    private int videoNum;
    @SerializedName("coverPictureUrl")
    private String coverPictureUrl;
    @SerializedName("coverPictureResolution")
    private String coverPictureResolution;
    @SerializedName("topVideoList")
    private List<ShortVideoInfo> topVideoList;

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public String getCoverPictureUrl() {
        return coverPictureUrl;
    }

    /**
     * Parses only while width is still -1. If the text is empty or malformed the value stays -1
     * and every call parses again; getHeight follows the same rule for height.
     */
    public int getWidth() {
        if (width < 0) {
            parseResolution();
        }
        return width;
    }

    public int getHeight() {
        if (height < 0) {
            parseResolution();
        }
        return height;
    }

    /**
     * For "1080*600" this sets width 1080 and height 600. Width is assigned before height is
     * parsed, so "1080*x" leaves width at 1080 and height at -1.
     */
    private void parseResolution() {
        if (!TextUtils.isEmpty(coverPictureResolution)) {
            String[] widthAndHeight = coverPictureResolution.split("\\*");
            if (widthAndHeight != null && widthAndHeight.length == 2) {
                try {
                    width = Integer.parseInt(widthAndHeight[0]);
                    height = Integer.parseInt(widthAndHeight[1]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Both start at -1, the marker that getWidth and getHeight test before parsing.
     */
    private int width = -1;
    private int height = -1;

    public List<ShortVideoInfo> getTopVideoList() {
        return topVideoList;
    }

    @Override
    public String toString() {
        return "TopicInfoBean{" +
                "topicId=" + topicId +
                ", title='" + title + '\'' +
                ", introduce='" + introduce + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", videoNum=" + videoNum +
                ", topVideoList=" + topVideoList +
                '}';
    }

    /**
     * Set by the first trackShow call so later calls return without reporting.
     */
    private boolean statsReported = false;

    public void trackShow(String pageId, String position) {
        if (statsReported) {
            return;
        }
        statsReported = true;
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("f000_topic")
                .withId(String.valueOf(topicId))
                .withPage(pageId).withPosition(position));

    }

    public void trackPlay(String pageId, String position) {
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_topic")
                .withId(String.valueOf(topicId))
                .withPage(pageId).withPosition(position));
    }
}
