package com.cs.glive.utils;

/**
 * Durations of a live show.
 */
public class TimeUtils {

    /**
     * Seconds as HH:mm:ss.
     */
    public static String formatDuration(long seconds) {
        return CommonUtils.formatDurationWithHours(seconds);
    }
}
