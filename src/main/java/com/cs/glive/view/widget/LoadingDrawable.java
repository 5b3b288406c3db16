/*
 * Draws a 270-degree arc that an endless, linear, one-second animator turns through a full circle,
 * optionally over a filled background circle. The update listener stores the angle in rotation and
 * redraws. The repeat listener moves the arc to the next colour of the scheme, wrapping at the
 * end. Sizes are kept in px, converted from dp with the density read at construction, and draw
 * reads them again on every frame.
 */
package com.cs.glive.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc on an optional round background, for a ProgressBar's indeterminate drawable. The
 * arc takes the colours of the scheme in turn, one per turn.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * View that stop() invalidates; may be null.
     */
    private final View parent;
    private final float density;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Never empty, because setColorSchemeColors ignores null and empty arrays, so the modulo in
     * the repeat listener never divides by zero.
     */
    private int[] colors = {0xFF000000};
    private int colorIndex;
    /**
     * Current arc angle in degrees, from 0 up to 360.
     */
    private float rotation;
    /**
     * Spinner diameter in px. It gives the intrinsic size and caps the background circle.
     */
    private float diameter;
    /**
     * Radius of the arc's centre line in px, before draw limits it to the bounds.
     */
    private float centerRadius;
    private boolean hasBackground;

    public LoadingDrawable(Context context, View parent) {
        this.parent = parent;
        this.density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(2.5f * density);
        arcPaint.setColor(colors[0]);
        // At density 2 these give a diameter of 80 px, an arc radius of 17.5 px and a stroke of 5
        // px.
        diameter = 40 * density;
        centerRadius = 8.75f * density;
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Maps the animated fraction to degrees; e.g. 0.25 gives 90.
                rotation = (Float) animation.getAnimatedValue() * 360f;
                invalidateSelf();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // Runs once per one-second turn, so each colour lasts one full turn.
                colorIndex = (colorIndex + 1) % colors.length;
                arcPaint.setColor(colors[colorIndex]);
            }
        });
    }

    public void setColor(int color) {
        setColorSchemeColors(new int[]{color});
    }

    public void setColorSchemeColors(int[] colors) {
        // A null or empty array leaves the current scheme and colour unchanged.
        if (colors == null || colors.length == 0) {
            return;
        }
        this.colors = colors;
        // A new scheme always starts again at its first colour.
        colorIndex = 0;
        arcPaint.setColor(colors[0]);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        // No method clears hasBackground, so once set the background circle stays drawn.
        hasBackground = true;
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * The arc's width, in px.
     */
    public void setStrokeWidth(double width) {
        // Unlike the dp setters, this value is not scaled by density.
        arcPaint.setStrokeWidth((float) width);
        invalidateSelf();
    }

    /**
     * The spinner's diameter, in dp.
     */
    public void setSize(double diameterDp) {
        diameter = (float) diameterDp * density;
        // Keeps the default 8.75/40 ratio: a 40 dp spinner gets an 8.75 dp arc radius, a 60 dp one
        // 13.125 dp.
        centerRadius = diameter * 8.75f / 40f;
        invalidateSelf();
    }

    /**
     * The spinner's diameter, the arc's radius and its width, in dp.
     */
    public void setSizeParameters(double diameterDp, double centerRadiusDp, double strokeWidthDp) {
        diameter = (float) diameterDp * density;
        centerRadius = (float) centerRadiusDp * density;
        arcPaint.setStrokeWidth((float) strokeWidthDp * density);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) diameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) diameter;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Keeps the stroke inside the bounds. E.g. at density 2 with 80x80 bounds, this is
        // min(17.5, 40 - 5) = 17.5 px.
        float radius = Math.min(centerRadius, Math.min(bounds.width(), bounds.height()) / 2f - arcPaint.getStrokeWidth());
        if (hasBackground) {
            // The background's diameter is the smaller of diameter and the bounds' shorter side.
            canvas.drawCircle(cx, cy, Math.min(diameter, Math.min(bounds.width(), bounds.height())) / 2f, backgroundPaint);
        }
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of -90 is twelve o'clock and sweeps run clockwise, so the arc leaves a
        // quarter-turn gap that moves round with rotation.
        canvas.drawArc(arcBounds, rotation - 90, 270, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to both paints, whereas the colour filter below only affects the arc.
        arcPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard stops a second start() from restarting the turn at 0.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        // After the reset, the next draw shows the arc at its starting angle; the parent view is
        // invalidated to trigger that draw.
        rotation = 0;
        if (parent != null) {
            parent.invalidate();
        }
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
