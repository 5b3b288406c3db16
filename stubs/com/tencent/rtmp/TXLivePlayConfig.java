/*
 * Each setter stores its argument unchecked in a package field, where the player reads it.
 */
package com.tencent.rtmp;

/** Stand-in: the player settings of the Tencent live SDK; TXLivePlayer keeps them. */
public class TXLivePlayConfig {
    boolean aec;
    boolean autoAdjustCacheTime = true;
    boolean nearestIP = true;
    float maxAutoAdjustCacheTime = 5f;
    float minAutoAdjustCacheTime = 1f;

    public void enableAEC(boolean enable) {
        aec = enable;
    }

    public void setAutoAdjustCacheTime(boolean auto) {
        autoAdjustCacheTime = auto;
    }

    public void setEnableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }
}
