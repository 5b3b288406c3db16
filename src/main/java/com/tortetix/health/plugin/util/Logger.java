package com.tortetix.health.plugin.util;

import android.util.Log;

/**
 * The health plugin's log: every line goes to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "HealthPlugin";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
