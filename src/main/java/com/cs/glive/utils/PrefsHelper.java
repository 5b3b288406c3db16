/*
 * Wraps Android SharedPreferences obtained from the application context, giving typed put and get
 * calls with fixed defaults. getInstance keeps each named preferences object behind a soft
 * reference, so repeated lookups reuse it until the garbage collector clears it, and each call
 * returns a new wrapper around it. Plain put methods save asynchronously, while the *Commit
 * variants save synchronously and report whether the write succeeded.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cs.glive.LiveApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {
    private SharedPreferences preferences;

    /**
     * Maps a preferences name to a soft reference; an entry can outlive its cleared object, so
     * lookups must check for a null result.
     */
    private static Map<String, SoftReference<SharedPreferences>> instanceCache = new HashMap<String, SoftReference<SharedPreferences>>();



    private PrefsHelper(SharedPreferences prefs) {
        this.preferences = prefs;
    }

    public static PrefsHelper getInstance(String name) {
        SharedPreferences pref = null;

        // A present key can still yield null when the soft reference has been cleared, which falls
        // through to a fresh lookup that replaces the stale entry.
        if (instanceCache.containsKey(name)) {
            pref = instanceCache.get(name).get();
        }

        if (pref == null) {
            pref = LiveApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
            instanceCache.put(name, new SoftReference<SharedPreferences>(pref));
        }

        return new PrefsHelper(pref);
    }

    /**
     * Bypasses the cache and opens the file in multi-process mode, returning the raw
     * SharedPreferences rather than a wrapper.
     */
    public static SharedPreferences getMultiProcessPrefs(String name) {
        return LiveApplication.getInstance().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Editor getEditor() {
        return preferences.edit();
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public boolean putBooleanCommit(String key, boolean value) {
        return getEditor().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public boolean putIntCommit(String key, int value) {
        return getEditor().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public boolean putLongCommit(String key, long value) {
        return getEditor().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public boolean putStringCommit(String key, String value) {
        return getEditor().putString(key, value).commit();
    }

    /**
     * A null or empty argument list does nothing; otherwise all keys are removed in a single
     * editor and saved asynchronously.
     */
    public void remove(String... keys) {
        if (keys != null && keys.length > 0) {
            Editor edit = getEditor();
            for (String string : keys) {
                edit = edit.remove(string);
            }

            edit.apply();
        }
    }

    public void clear() {
        getEditor().clear().commit();// to commit now
    }

    /**
     * A missing key yields null here; getBoolean yields false and getLong yields -1 when the key
     * is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
    
    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntWithDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, -1);
    }

    public long getLongWithDefault(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

}
