/*
 * Wraps one private SharedPreferences file named by authName for string reads, writes and removal.
 * Writes share the single editor made in the constructor and commit each change with apply, which
 * writes to disk in the background.
 */
package com.tortetix.gomopay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PrefsStore(Context context, String authName) {
        prefs = context.getSharedPreferences(authName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, same as a stored empty value.
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

}
