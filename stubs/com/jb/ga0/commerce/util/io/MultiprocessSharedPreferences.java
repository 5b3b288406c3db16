package com.jb.ga0.commerce.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in: the maker's multi-process preferences library, which no registry serves. Hands on to
 * the platform's preferences in multi-process mode.
 */
public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
