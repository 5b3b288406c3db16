package com.cs.glive.utils;

import com.cs.glive.LiveApplication;

/**
 * The install channel (from the APK's packer comment) and the channel log of account events.
 */
public class ChannelUtils {

    public static String getChannel() {
        return PackerNg.getMarket(LiveApplication.getInstance());
    }

    /**
     * Logs at a level given as "E", "W", "I" or "D"; the throwable may be null.
     */
    public static void log(String level, String tag, String message, Throwable throwable) {
        if ("E".equals(level)) {
            LogUtils.logErrorWithThrowable(tag, throwable, message);
        } else if ("W".equals(level)) {
            LogUtils.logWarn(tag, message, throwable);
        } else if ("I".equals(level)) {
            LogUtils.logInfo(tag, message, throwable);
        } else {
            LogUtils.logDebug(tag, message, throwable);
        }
    }

    public static void writeLog(String level, String tag, String message, Throwable throwable) {
        log(level, tag, message, throwable);
    }
}
