/*
 * Animated loading indicator: the constructor picks a large or normal frame animation and starts
 * it at once, and initPaint and show stop or restart it while hiding or showing the view.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.view.widget.CircleBgImageView;

public class LoadingView extends CircleBgImageView {

    private boolean isLarge;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        // Index 0 is the first attribute of the LoadingView styleable; it defaults to false, which
        // selects the normal-size animation.
        isLarge = typedArray.getBoolean(0, false);
        typedArray.recycle();
        applyAnimation();
    }

    /**
     * Both drawables must be frame animations, since the result of getDrawable is cast to
     * AnimationDrawable here and in initPaint and show.
     */
    private void applyAnimation() {
        if (isLarge) {
            setImageResource(R.drawable.live_animation_large);
        } else {
            setImageResource(R.drawable.live_animation);
        }
        ((AnimationDrawable) getDrawable()).start();
    }

    public void initPaint() {
        ((AnimationDrawable) getDrawable()).stop();
        setVisibility(View.GONE);
    }

    public void show() {
        ((AnimationDrawable) getDrawable()).start();
        setVisibility(View.VISIBLE);
    }
}
