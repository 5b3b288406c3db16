/*
 * Applies start and end (locale-relative) margins, padding and compound drawables on API level 17
 * and above, and reports whether the default locale lays text out right to left. Every setter
 * returns silently on a null argument and does nothing on older API levels, so callers still need
 * their own left/right fallback there.
 */
package com.cs.glive.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class RtlHelper {

    public static void setMarginStartCompat(ViewGroup.LayoutParams layoutParams, int marginStart) {
        if (layoutParams == null) {
            return;
        }
        // Layout params that are not MarginLayoutParams carry no margins, so they are skipped
        // rather than cast.
        if (Build.VERSION.SDK_INT >= 17 && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(marginStart);
        }
    }

    public static void setMarginEndCompat(ViewGroup.LayoutParams layoutParams, int marginEnd) {
        if (layoutParams == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(marginEnd);
        }
    }

    public static void setPaddingRelativeCompat(View view, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // This replaces all four padding values, including top and bottom, so callers must
            // pass the current values for any side they want kept.
            view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    public static boolean isRtl() {
        // 1: right-to-left layout direction
        return android.support.v4.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    public static void setCompoundDrawablesRelativeCompat(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (textView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // The intrinsic-bounds variant sizes each drawable from its own dimensions; a null
            // argument leaves that side without a drawable.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public static void setCompoundDrawablesRelativeResCompat(TextView textView, int left, int top, int right, int bottom) {
        if (textView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        }
    }

}
