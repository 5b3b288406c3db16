/*
 * Computes the axis-aligned bounding box of an interleaved x,y vertex array into the given rect,
 * rounding each coordinate to one decimal; for example, 1.26 becomes 1.3.
 */
package com.cs.glive.view.sticker;

import android.graphics.RectF;
import android.support.annotation.NonNull;

public class StickerRectUtils {
    public static void computeBounds(@NonNull final RectF rect, @NonNull float[] verts) {
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        for (int i = 1; i < verts.length; i += 2) {
            float x = Math.round(verts[i - 1] * 10) / 10.f;
            float y = Math.round(verts[i] * 10) / 10.f;

            rect.left = x < rect.left ? x : rect.left;
            rect.top = y < rect.top ? y : rect.top;
            rect.right = x > rect.right ? x : rect.right;
            rect.bottom = y > rect.bottom ? y : rect.bottom;
        }

        // With no vertices the rect keeps its infinite start values, and sort swaps them so it
        // spans everything.
        rect.sort();
    }
}
