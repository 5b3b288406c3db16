package com.tortetix.health.plugin.ping;

/**
 * One probe of a PingCommand: answered or not, and its round trip in ms.
 */
public class PingSample {
    private final boolean success;
    private final float time;

    public PingSample(boolean success, float time) {
        this.success = success;
        this.time = time;
    }

    public boolean isSuccess() {
        return success;
    }

    public float getTime() {
        return time;
    }
}
