package com.tortetix.http;

import android.util.Log;

/**
 * Stand-in: the maker's SDK log, off until enabled.
 */
public class ServicesLog {

    private static final String TAG = "ServicesLog";
    private static boolean enabled;

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
