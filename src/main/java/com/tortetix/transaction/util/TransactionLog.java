/*
 * Sends the transaction SDK's messages to logcat under one tag, at debug or info level, and only
 * while a static switch is on.
 */
package com.tortetix.transaction.util;

import android.util.Log;

/** The transaction SDK's log: quiet until setEnabled(true). */
public class TransactionLog {
    private static final String TAG = "TransactionSdk";
    /**
     * The switch is static, so one setEnabled call turns logging on or off for the whole SDK,
     * EventReporter's records included.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }
}
