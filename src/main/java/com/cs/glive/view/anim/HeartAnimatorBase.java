package com.cs.glive.view.anim;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sends a heart view from its start point along a path across the layout, then removes it.
 */
public abstract class HeartAnimatorBase {

    protected final Builder config;

    protected HeartAnimatorBase(Builder config) {
        this.config = config;
    }

    /**
     * Adds child to parent and animates it away.
     */
    public abstract void animate(View child, ViewGroup parent);

    /**
     * The path's measures: how far a heart travels (travel), where it starts across (startX) and
     * along (startY) the layout, and the heart's size.
     */
    public static class Builder {
        public int travel;
        public int startX;
        public int startY;
        public int heartWidth;
        public int heartHeight;
        public long duration = 3000;

        public static Builder fromAttributes(TypedArray attributes, int travel, int startX, int startY,
                                             int heartHeight, int heartWidth) {
            Builder config = new Builder();
            config.travel = travel;
            config.startX = startX;
            config.startY = startY;
            config.heartHeight = heartHeight;
            config.heartWidth = heartWidth;
            return config;
        }
    }
}
