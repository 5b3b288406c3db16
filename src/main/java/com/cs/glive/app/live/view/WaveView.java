/*
 * Draws filled circles that grow from the centre of the view and fade as they grow. start runs a
 * runnable that adds a Ripple and reposts itself every speed milliseconds while running is true.
 * Each Ripple derives its radius and alpha from its own age. onDraw drops ripples older than
 * duration, draws the rest, and schedules another frame 10ms later while any remain. stop clears
 * the list, and the pending runnable exits on its next run because running is false.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cs.glive.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private List<Ripple> ripples = new ArrayList<>();
    private long duration = 2000;
    private Paint paint;
    private int color;
    /**
     * When true, onSizeChanged leaves maxRadius alone. initPaint and setMaxRadius both set it.
     */
    private boolean initialized;
    private float initialRadius;
    private float maxRadius;
    private Interpolator interpolator;
    private int speed = 500;
    private long lastSpawnTime;
    /**
     * Fraction of the shorter side used as the diameter in onSizeChanged: a 200px-wide view gives
     * a radius of 200 * 0.85 / 2 = 85.
     */
    private float maxRadiusRate = 0.85f;
    private boolean running;
    private Runnable spawnRunnable = new Runnable() {

        @Override
        public void run() {
            if (!running) {
                return;
            }
            spawnRipple();
            // Reposts itself, so a single start call keeps spawning ripples until stop clears
            // running.
            postDelayed(spawnRunnable, speed);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        // Attributes are read by index with fallbacks: the colour defaults to a translucent white,
        // duration to 2000ms, speed to 500ms and both radii to 0px.
        this.color = array.getColor(0, Color.parseColor("#4CFFFFFF"));
        duration = array.getInteger(1, 2000);
        speed = array.getInteger(4, 500);
        initialRadius = array.getDimensionPixelSize(2, 0);
        maxRadius = array.getDimensionPixelSize(3, 0);
        array.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        interpolator = new LinearInterpolator();
        initialized = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!initialized) {
            maxRadius = Math.min(w, h) * maxRadiusRate/2;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Runs the first spawn at once on the caller's thread instead of waiting one interval.
        spawnRunnable.run();
    }

    public void stop() {
        running = false;
        ripples.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            float radius = ripple.getRadius();
            // Age is compared with duration before drawing, so an expired ripple is removed in the
            // same pass rather than drawn again.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        if (ripples.size() > 0) {
            // The redraw loop runs only while ripples exist; once stop empties the list, no
            // further frame is scheduled.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        initialized = true;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private void spawnRipple() {
        long currentTime = System.currentTimeMillis();
        // Throttle: with speed 500 and the last spawn at t=1000, a call at t=1400 is ignored and
        // the next spawn can happen from t=1500.
        if (currentTime - lastSpawnTime < speed) {
            return;
        }
        Ripple ripple = new Ripple();
        ripples.add(ripple);
        invalidate();
        lastSpawnTime = currentTime;
    }

    private class Ripple {

        private long startTime;

        Ripple() {
            startTime = System.currentTimeMillis();
        }

        int getAlpha() {
            // Alpha falls as the radius grows. With initialRadius 0, maxRadius 100 and a linear
            // interpolator, radius 25 gives percent 0.25 and alpha (int)(255 - 63.75) = 191.
            float percent = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float getRadius() {
            // Age as a fraction of duration. With duration 2000, a ripple 500ms old is at 0.25, a
            // quarter of the way from initialRadius to maxRadius under a linear interpolator.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear, so getRadius and getAlpha always have one to
        // call.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
