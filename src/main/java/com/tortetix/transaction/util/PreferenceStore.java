/*
 * Wraps one SharedPreferences file as a lazily created singleton for reading and writing strings.
 */
package com.tortetix.transaction.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The transaction SDK's own preferences file. */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // Keeps the application context rather than the caller's, so holding the instance does not
        // keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("transaction_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances; the
     * context passed on any later call is ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while a getString right afterwards already sees
        // the new value in memory.
        prefs.edit().putString(key, value).apply();
    }
}
