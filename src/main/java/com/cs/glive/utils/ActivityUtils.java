package com.cs.glive.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The activity checks of SystemHelper under the live room's names.
 */
public class ActivityUtils {

    public static boolean isAlive(Activity activity) {
        return SystemHelper.isActivityAlive(activity);
    }

    public static boolean isLandscape(Context context) {
        return SystemHelper.isLandscape(context);
    }
}
