/*
 * Each setter stores its argument in a package field with no range check, and the field
 * initialisers give the defaults, such as 20 fps at 800 kbps.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in: the push settings of the Tencent live SDK. TXLivePusher reads the frame rate, the
 * bitrate, the pause image and flag, and the beauty levels from it.
 */
public class TXLivePushConfig {
    boolean aec = true;
    boolean highResolutionCapture;
    boolean nearestIP = true;
    boolean hardEncoderMainProfile = true;
    boolean autoAdjustBitrate = true;
    boolean touchFocus = true;
    int audioSampleRate = 48000;
    int hardwareAcceleration = 2;
    int homeOrientation = 1;
    int pauseFlag = 1;
    Bitmap pauseImg;
    int videoBitrate = 800;
    int videoFPS = 20;
    int videoResolution;
    int beautyLevel;
    int whitenessLevel;
    int ruddyLevel;

    public void enableAEC(boolean enable) {
        aec = enable;
    }

    public void enableHighResolutionCaptureMode(boolean enable) {
        highResolutionCapture = enable;
    }

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        hardEncoderMainProfile = enable;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setAutoAdjustBitrate(boolean auto) {
        autoAdjustBitrate = auto;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    /** 1: video paused, 2: audio paused, 3: both, while the pusher is paused. */
    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }

    public void setPauseImg(Bitmap image) {
        pauseImg = image;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setBeautyFilter(int beauty, int whiteness, int ruddiness) {
        beautyLevel = beauty;
        whitenessLevel = whiteness;
        ruddyLevel = ruddiness;
    }
}
