/*
 * Gson model for the starred gift box activity. It holds progress toward a target with a star
 * level, display urls and a style, plus the content of the activity dialog. parse returns null for
 * null input and otherwise whatever GsonUtils returns. The progress timestamp orders updates: the
 * box view replaces its progress only with one whose timestamp is larger, and it stores that newer
 * progress through setProgress.
 */
package com.cs.glive.app.act.starredgiftbox;

import android.text.TextUtils;

import com.cs.glive.app.act.BaseActConfig;
import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

public class StarredGiftBoxInfo extends BaseActConfig {

    /**
     * "progress":{
     * "star":2,
     * "img_url":"",
     * "current":28,
     * "target":88,
     * "timestamp":15606033127
     * }
     */
    @SerializedName("progress")
    private ProgressInfo progress;

    /**
     * activity_dialog
     */
    @SerializedName("activity_dialog")
    private ActivityDialogInfo activityDialog;

    public ProgressInfo getProgress() {
        return progress;
    }

    public void setProgress(ProgressInfo progress) {
        this.progress = progress;
    }

    public ActivityDialogInfo getActivityDialog() {
        return activityDialog;
    }

    /**
     * JSON keys that are missing leave Java defaults: zero for numbers, false for show_value and
     * null for strings.
     */
    public static final class ProgressInfo {
        // style enum
        public static final String NORMAL = "NORMAL";

        @SerializedName("style")
        private String style;

        @SerializedName("star")
        private int star;

        @SerializedName("img_url")
        private String imgUrl;

        @SerializedName("current")
        private int current;

        @SerializedName("target")
        private int target;

        @SerializedName("timestamp")
        private long timestamp;

        @SerializedName("anim_url")
        private String animUrl;

        @SerializedName("guidance_anim_url")
        private String guidanceAnimUrl;

        @SerializedName("show_value")
        private boolean showValue;

        /**
         * A missing or empty style counts as NORMAL, so the result is never null. The box view
         * relies on this when it calls equals on the style.
         */
        public String getStyle() {
            if (TextUtils.isEmpty(style)) {
                return NORMAL;
            }
            return style;
        }

        public int getStar() {
            return star;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getCurrent() {
            return current;
        }

        public int getTarget() {
            return target;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getAnimUrl() {
            return animUrl;
        }

        public String getGuidanceAnimUrl() {
            return guidanceAnimUrl;
        }

        public boolean isShowValue() {
            return showValue;
        }
    }

    /**
     * Content for the activity dialog, kept as sent. The raw content and realContent are separate
     * fields, and only realContent has a setter.
     */
    public static final class ActivityDialogInfo {
        @SerializedName("theme_color")
        private String themeColor;

        @SerializedName("header_img_url")
        private String headerImgUrl;

        @SerializedName("content")
        private String content;

        @SerializedName("real_content")
        private String realContent;

        @SerializedName("activity_url")
        private String activityUrl;

        @SerializedName("gift_tab_id")
        private int giftTabId;

        public String getHeaderImgUrl() {
            return headerImgUrl;
        }

        public String getContent() {
            return content;
        }

        public String getRealContent() {
            return realContent;
        }

        public void setRealContent(String realContent) {
            this.realContent = realContent;
        }

        public int getGiftTabId() {
            return giftTabId;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public String getThemeColor() {
            return themeColor;
        }
    }

    /**
     * Null input returns null without calling Gson.
     */
    public static StarredGiftBoxInfo parse(String json) {
        return json != null ? GsonUtils.fromJson(json, StarredGiftBoxInfo.class) : null;
    }
}
