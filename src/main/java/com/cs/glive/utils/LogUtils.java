/*
 * Thin wrappers over android.util.Log that print only while TestServerConfig.logEnabled is true.
 * That flag is read on every call, so logging can be switched on or off at runtime. Each method
 * joins its varargs into one message with formatArgs before handing it to Log. The short aliases
 * d, log, i and e forward to logDebug, logInfo and logError, so every path ends in the same
 * enabled check.
 */
package com.cs.glive.utils;

import android.util.Log;

import com.cs.glive.test.config.TestServerConfig;

public class LogUtils {
    public enum LogLevel {
        OFF, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    private static LogLevel level = LogLevel.INFO;

    /**
     * Each item goes through String.valueOf, so null prints as "null", and each item, the last
     * included, is followed by a space: ("a", 1) becomes "a 1 ", and an empty array gives "".
     */
    private static String formatArgs(Object... messages) {
        StringBuilder logMessage = new StringBuilder();
        for (Object message : messages) {
            logMessage.append(String.valueOf(message));
            logMessage.append(' ');
        }
        return logMessage.toString();
    }

    public static void logDebug(String tag, Object... contents) {
        // Passes a null exception so the plain and exception-carrying debug paths share one check.
        logDebugWithError(tag, null, contents);
    }

    public static void logDebugWithError(String tag, Exception ex, Object... contents) {
        if (TestServerConfig.logEnabled) {
            Log.d(tag, formatArgs(contents), ex);
        }
    }

    //用于普通的全局日志打印，日志标签为GLiveLogUtils
    public static void logDefault(String msg){
        // msg becomes a single vararg element, so the printed text ends with one extra space.
        logDebug("GLiveLogUtils", msg);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        // The throwable moves ahead of the message here to fit the varargs signature of
        // logErrorWithThrowable.
        logErrorWithThrowable(tag, tr, msg);
    }

    public static void logError(String tag, Object... contents) {
        logErrorWithThrowable(tag, null, contents);
    }

    public static void logErrorWithThrowable(String tag, Throwable tr, Object... messages) {
        if (TestServerConfig.logEnabled) {
            Log.e(tag, formatArgs(messages), tr);
        }
    }

    public static void logInfo(String tag, Object... contents) {
        if (TestServerConfig.logEnabled) {
            Log.i(tag, formatArgs(contents));
        }
    }

    public static void logVerbose(String tag, Object... contents) {
        if (TestServerConfig.logEnabled) {
            Log.v(tag, formatArgs(contents));
        }
    }

    /**
     * d and log are interchangeable aliases for logDebug.
     */
    public static void d(String tag, Object... contents) {
        logDebug(tag, contents);
    }

    public static void log(String tag, Object... contents) {
        logDebug(tag, contents);
    }

    public static void i(String tag, Object... contents) {
        logInfo(tag, contents);
    }

    public static void e(String tag, Object... contents) {
        logError(tag, contents);
    }

    public static void logWarn(String tag, Object... contents) {
        if (TestServerConfig.logEnabled) {
            Log.w(tag, formatArgs(contents));
        }
    }

}
