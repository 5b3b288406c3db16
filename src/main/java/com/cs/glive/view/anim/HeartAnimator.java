/*
 * Adds a heart view to a layout and moves it upward from the bottom centre along a random cubic
 * curve. One linear 0-to-1 animator drives its position, scale and alpha, and the view is removed
 * from the layout when the animation ends. Positions come from a PathMeasure over the curve, so
 * the heart moves at even speed along its length.
 */
package com.cs.glive.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Floats a heart up from the bottom of the layout along a random curve, growing in and fading
 * out, and removes it at the end.
 */
public class HeartAnimator extends HeartAnimatorBase {

    private final Random random = new Random();

    public HeartAnimator(Builder config) {
        super(config);
    }

    @Override
    public void animate(final View child, final ViewGroup parent) {
        parent.addView(child, new ViewGroup.LayoutParams(config.heartWidth, config.heartHeight));
        int width = parent.getWidth();
        int height = parent.getHeight();
        // Centres the heart across the parent, shifted by config.startX, and sets it on the bottom
        // edge. With parent 1000x1600, heart 100x100, startX 0 and travel 600: startX is 450,
        // startY is 1500 and endY is max(0, 1500 - 800) = 700, since the trip is at least half the
        // parent's height.
        float startX = width / 2f - config.heartWidth / 2f + config.startX;
        float startY = height - config.heartHeight;
        float endY = Math.max(0, startY - Math.max(config.travel, height / 2));
        float swing = width / 4f;
        final Path path = new Path();
        path.moveTo(startX, startY);
        // The two control points sit a third and two thirds of the way up, each shifted a random
        // amount within a quarter of the width to either side; the end point swings only half as
        // far.
        path.cubicTo(startX + (random.nextFloat() * 2 - 1) * swing, startY - (startY - endY) / 3,
                startX + (random.nextFloat() * 2 - 1) * swing, startY - (startY - endY) * 2 / 3,
                startX + (random.nextFloat() * 2 - 1) * swing / 2, endY);
        final PathMeasure measure = new PathMeasure(path, false);
        final float[] point = new float[2];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                measure.getPosTan(measure.getLength() * fraction, point, null);
                child.setX(point[0]);
                child.setY(point[1]);
                // Grows to full size over the first fifth of the run, while the alpha fades
                // linearly to zero at the end.
                float scale = Math.min(1f, fraction * 5);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setAlpha(1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(child);
            }
        });
        animator.start();
    }
}
