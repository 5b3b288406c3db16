/*
 * A process-wide singleton that reads and writes string values in one private SharedPreferences
 * file. The first Context given to getInstance fixes the store, and later contexts are ignored.
 */
package com.tortetix.liveaccountsdk.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private static String PREFS_NAME = "account_sdk_sp";

    private Context context;

    private SharedPreferences preferences;

    /**
     * Created lazily under the class lock in getInstance and then kept for the life of the
     * process.
     */
    private static PreferenceStore instance;

    private PreferenceStore(Context context){
        this.context = context;
        preferences = this.context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context){
        if(null == instance){
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk asynchronously, so a
        // getString right after this sees the new value.
        preferences.edit().putString(key,value).apply();
    }

    public String getString(String key, String defaultValue){
        return preferences.getString(key,defaultValue);
    }

}
