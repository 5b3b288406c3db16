/*
 * Converts dp to pixels with the application's current display metrics, and reports the screen
 * width in pixels and dp.
 */
package com.cs.glive.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cs.glive.LiveApplication;

/**
 * Density conversions and the screen size, from the application's display metrics.
 */
public class DimenUtils {

    private static DisplayMetrics metrics() {
        return LiveApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: at density
        // 2.75, 10dp is 27.5 plus 0.5, giving 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    /**
     * These two fields are read once, from the system resources, when the class loads, and do not
     * follow rotation; getScreenWidth() reads the metrics on each call.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * A screen narrower than 360dp.
     */
    public static boolean isSmallScreen() {
        // Width in dp is the pixel width divided by density: 1080 pixels at density 3.0 is exactly
        // 360dp, so that screen is not small.
        return getScreenWidth() / metrics().density < 360;
    }
}
