/*
 * An Effect that ignores every event and draws nothing. Effect hands out one shared instance of it
 * as the disabled or unknown-type effect.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

public class NoOpEffect extends Effect {

    protected NoOpEffect(Context context) {
        super(context);
    }


    @Override
    protected void onTouch(float x, float y) {
        // NoOp!
    }

    @Override
    protected void onBoundsChanged(int left, int top, int right, int bottom) {
        // NoOp!
    }

    /**
     * Reports that no state change was handled.
     */
    @Override
    protected boolean onStateChanged(int[] state) {
        // NoOp!
        return false;
    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {

    }
}
