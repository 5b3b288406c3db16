/*
 * Keeps string values with an expiry time in one preferences file, and drops a value when it is
 * read after its time.
 */
package com.cs.glive.utils;

import android.content.Context;

/**
 * Values kept for a number of seconds.
 */
public class CacheHelper {

    /**
     * Created by getInstance and kept for the life of the process.
     */
    private static CacheHelper instance;
    private final PrefsHelper prefs;

    private CacheHelper() {
        // Values and their expiry times share this store, named "cache_helper".
        prefs = PrefsHelper.getInstance("cache_helper");
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper();
        }
        return instance;
    }

    public void putCache(String key, String value, long seconds) {
        // The expiry is stored as wall-clock milliseconds under key + "_expire": 60 seconds
        // written at time T gives T + 60000.
        prefs.getEditor().putString(key, value)
                .putLong(key + "_expire", System.currentTimeMillis() + seconds * 1000)
                .apply();
    }

    /**
     * The value, or null once its time is up.
     */
    public String getCache(String key) {
        // Strictly after the expiry counts as expired; at exactly the stored millisecond the value
        // is still returned.
        if (System.currentTimeMillis() > prefs.getLong(key + "_expire")) {
            // The value and its expiry entry are removed together, so a later read of the key
            // finds neither.
            prefs.remove(key, key + "_expire");
            return null;
        }
        return prefs.getString(key);
    }
}
