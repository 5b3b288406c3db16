/*
 * Holds the streaming video settings: resolution codes for portrait and landscape, bitrate, frame
 * rate, bitrate auto-adjust and link-mic play type. fromJson reads them from a JSON string and
 * turns resolution names into integer codes through parseResolutionType. The getters replace
 * out-of-range stored values with the defaults, so callers get a usable value even after a bad
 * setter call.
 */
package com.cs.glive.app.live.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfig {
    /**
     * Defaults used when nothing is parsed: portrait 0, landscape 3, 800 bitrate, 20 fps,
     * auto-adjust on, link-mic type 1.
     */
    private int portraitResolution = 0;
    private int landscapeResolution = 3;
    private int videoBitrate = 800;
    private int fps = 20;
    private boolean autoAdjustBitrate = true;
    private int linkMicPlayType = 1;

    public int getPortraitResolution() {
        // A negative stored value reads as 0, for example -2 gives 0.
        return portraitResolution < 0 ? 0 : portraitResolution;
    }

    public void setPortraitResolution(int portraitResolution) {
        this.portraitResolution = portraitResolution;
    }

    public int getLandscapeResolution() {
        // A negative landscape value reads as 3, the same as the field default, not 0.
        return landscapeResolution < 0 ? 3 : landscapeResolution;
    }

    public void setLandscapeResolution(int landscapeResolution) {
        this.landscapeResolution = landscapeResolution;
    }

    public int getVideoBitrate() {
        // Zero or negative bitrate reads as 800, and zero or negative fps reads as 20.
        return videoBitrate <= 0 ? 800 : videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getFps() {
        return fps <= 0 ? 20 : fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isAutoAdjustBitrate() {
        return autoAdjustBitrate;
    }

    public void setAutoAdjustBitrate(boolean autoAdjustBitrate) {
        this.autoAdjustBitrate = autoAdjustBitrate;
    }

    private static int parseResolutionType(String resolution) {
        // Any string that is empty or lacks the resolution prefix maps to 0 without reaching the
        // switch.
        if (TextUtils.isEmpty(resolution) || !resolution.contains("VIDEO_RESOLUTION_TYPE")) {
            return 0;
        }
        int resolutionType;
        // Only the exact names listed map to their codes. An unknown name that has the prefix
        // falls to default and also gives 0.
        switch (resolution) {
            case "VIDEO_RESOLUTION_TYPE_180_320":
                resolutionType = 7;
                break;
            case "VIDEO_RESOLUTION_TYPE_270_480":
                resolutionType = 8;
                break;
            case "VIDEO_RESOLUTION_TYPE_320_180":
                resolutionType = 9;
                break;
            case "VIDEO_RESOLUTION_TYPE_480_270":
                resolutionType = 10;
                break;
            case "VIDEO_RESOLUTION_TYPE_320_480":
                resolutionType = 6;
                break;
            case "VIDEO_RESOLUTION_TYPE_540_960":
                resolutionType = 1;
                break;
            case "VIDEO_RESOLUTION_TYPE_640_360":
                resolutionType = 3;
                break;
            case "VIDEO_RESOLUTION_TYPE_720_1280":
                resolutionType = 2;
                break;
            case "VIDEO_RESOLUTION_TYPE_960_540":
                resolutionType = 4;
                break;
            case "VIDEO_RESOLUTION_TYPE_1280_720":
                resolutionType = 5;
                break;
            case "VIDEO_RESOLUTION_TYPE_360_640":
            default:
                resolutionType = 0;
                break;
        }
        return resolutionType;
    }

    public int getLinkMicPlayType() {
        return linkMicPlayType;
    }

    public void setLinkMicPlayType(int linkMicPlayType) {
        this.linkMicPlayType = linkMicPlayType;
    }

    /**
     * Empty or null input returns a config holding the field defaults.
     */
    public static VideoConfig fromJson(String json) {
        VideoConfig config = new VideoConfig();
        if (TextUtils.isEmpty(json)) {
            return config;
        }
        // If the text is not valid JSON, the constructor throws before any setter runs. The
        // exception is printed and the config is returned with every default intact.
        try {
            JSONObject jsonObject = new JSONObject(json);
            config.setPortraitResolution(parseResolutionType(jsonObject.optString("portrait_video_resolution")));
            config.setLandscapeResolution(parseResolutionType(jsonObject.optString("landscape_video_resolution")));
            config.setVideoBitrate(jsonObject.optInt("video_bitrate", 800));
            config.setFps(jsonObject.optInt("video_fps", 20));
            // When the key is absent this sets false, replacing the field's default of true.
            config.setAutoAdjustBitrate(jsonObject.optBoolean("auto_adjust_video_bitrate", false));
            config.setLinkMicPlayType(jsonObject.optInt("link_mic_play_type", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
}
