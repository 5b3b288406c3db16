package com.cs.glive.utils;

import android.app.Activity;

/**
 * Lets go of what the system still holds of a closing activity.
 */
public class ActivityCleaner {

    public static void unregister(Activity activity) {
        SystemHelper.fixInputMethodManagerLeak(activity);
    }
}
