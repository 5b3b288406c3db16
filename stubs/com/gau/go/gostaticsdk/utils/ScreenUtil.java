package com.gau.go.gostaticsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in: the screen-size helper of the analytics SDK com.gau.go.gostaticsdk, which no registry
 * serves; only what the app calls, from the display metrics.
 *
 * Some files name this class by its obfuscated name com.gau.go.gostaticsdk.f.b: there a(float)
 * is dip2px, b(Context) getScreenHeight, c(float) spToPx, c_3 screenWidth and d screenHeight.
 */
public class ScreenUtil {

    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    public static int screenWidth = METRICS.widthPixels;
    public static int screenHeight = METRICS.heightPixels;
    public static int widthPixels = screenWidth;
    public static int heightPixels = screenHeight;
    public static int SCREEN_WIDTH = screenWidth;
    public static int shortSide = Math.min(screenWidth, screenHeight);
    public static int longSide = Math.max(screenWidth, screenHeight);
    public static int WIDTH_PORTRAIT = shortSide;
    public static int WIDTH_LANDSCAPE = longSide;

    public static int dip2px(float dp) {
        return (int) (dp * METRICS.density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp(float dp) {
        return dip2px(dp);
    }

    public static int spToPx(float sp) {
        return (int) (sp * METRICS.scaledDensity + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
