/*
 * Scales ViewPager pages by their distance from centre. The page at position 0 is full size, the
 * scale falls linearly toward about 0.886 one page away, and every page farther out is held at
 * that size.
 */
package com.cs.glive.app.live.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position > -1 && position < 0) {
            // At position -0.5 the scale is 1 - 0.057 = 0.943. Both branches approach the fixed
            // outer scale as position nears ±1, so there is no jump at the edges.
            float scaleValue = 0.11428571f * position + 1.0f;
            view.setScaleY(scaleValue);
            view.setScaleX(scaleValue);
        } else if (position >= 0 && position < 1) {
            float scaleValue = -0.11428571f * position + 1.0f;
            view.setScaleY(scaleValue);
            view.setScaleX(scaleValue);
        } else {
            view.setScaleX(0.885_714_3f);
            view.setScaleY(0.885_714_3f);
        }
    }
}
