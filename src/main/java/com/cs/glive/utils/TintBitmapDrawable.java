/*
 * Loads a drawable resource and recolours it with SRC_IN, which keeps its alpha shape; null when
 * the resource yields no drawable.
 */
package com.cs.glive.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

/**
 * A drawable resource tinted one colour.
 */
public class TintBitmapDrawable {

    public static Drawable getTintedDrawable(Resources resources, int resId, int color) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // from the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
