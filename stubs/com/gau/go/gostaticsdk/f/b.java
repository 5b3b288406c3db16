/*
 * Stand-in: the screen helper of the maker's statistics SDK (com.gau.go.gostaticsdk, served by no
 * registry), under the name the app's files call it by: the screen's size in pixels and dp to
 * pixels, from the display metrics.
 */
package com.gau.go.gostaticsdk.f;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class b {
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();
    /** The screen's width in pixels. */
    public static int c_3 = METRICS.widthPixels;
    /** The screen's height in pixels. */
    public static int d = METRICS.heightPixels;

    /** dp to pixels, rounded. */
    public static int a(float dp) {
        return Math.round(dp * METRICS.density);
    }

    /** Reads the screen's size again from the context's display. */
    public static void a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        c_3 = metrics.widthPixels;
        d = metrics.heightPixels;
    }
}
