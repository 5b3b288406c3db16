/*
 * Draws a circular progress indicator: a ring in one colour, with either a growing arc or a filled
 * pie slice on top, and optionally a centred percentage. Colours, sizes, max, text visibility and
 * style come from XML attributes read in the constructor. Progress changes through setProgress,
 * which clamps and redraws, or through startAnimation, which drives progress from 0 to 100 over a
 * given number of seconds and reports the end through an Animation.AnimationListener.
 */
package com.cs.glive.app.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.cs.glive.R;

public class RoundProgressBar extends View {

    private int circleColor;

    private int circleProgressColor;

    private int textColor;

    private float textSize;

    private float roundWidth;

    private int max;

    private int progress;

    private boolean showText;

    /**
     * Style 0 draws a stroked arc plus the percentage text. Style 1 draws a filled pie slice and
     * no text.
     */
    private int style;

    /**
     * Set by cancel. It stops the running animator's updates from changing progress, though the
     * animator itself keeps running.
     */
    private boolean cancelled = false;

    private Animation.AnimationListener animationListener;

    /**
     * Reused by every onDraw instead of being allocated on each frame.
     */
    private RectF arcRect = new RectF();

    private Paint paint = new Paint();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context,
                            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // Attributes are read by their index in the RoundProgressBar styleable array. The defaults
        // are a red ring, green progress and text, 15px text, a 5px ring width, max 100, text
        // shown and style 0.
        circleColor = a.getColor(1,
                Color.RED);
        circleProgressColor = a.getColor(2,
                Color.GREEN);
        textColor = a.getColor(5,
                Color.GREEN);
        textSize = a.getDimension(7,
                15);
        roundWidth = a.getDimension(3,
                5);
        max = a.getInteger(0,
                100);
        showText = a.getBoolean(6,
                true);
        style = a.getInt(4,
                0);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is used, so the view is drawn as if it were square. The radius subtracts
        // half the stroke so the ring stays inside the bounds: a width of 100 and roundWidth of 10
        // give centre 50 and radius 45, with the stroke covering 40 to 50 from the centre.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre,
                centre,
                radius,
                paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // percent is computed in floats and then truncated, so progress 33 of max 200 gives 16.
        // The text is skipped at 0%. Its baseline sits at the centre plus half the text size,
        // which places it roughly in the middle.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        if (showText && percent != 0 && style == 0)  {
            canvas.drawText(percent + "%",
                    centre - textWidth / 2,
                    centre + textSize / 2,
                    paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        arcRect.left = (centre - radius);
        arcRect.top = (centre - radius);
        arcRect.right = (centre + radius);
        arcRect.bottom = (centre + radius);
        // The sweep starts at the top (-90 degrees) and uses integer arithmetic, so progress 50 of
        // max 100 sweeps 180 degrees. Style 1 passes useCenter as true to draw a pie slice, and it
        // draws nothing at zero progress.
        switch (style) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(arcRect,
                        -90,
                        360 * progress / max,
                        false,
                        paint);
                break;
            }
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(arcRect,
                            -90,
                            360 * progress / max,
                            true,
                            paint);
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped to max. postInvalidate allows this
     * to be called from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("mProgress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Only clears the value; the view keeps showing the old progress until something invalidates
     * it.
     */
    public void reset() {
        progress = 0;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * time is in seconds, so 3 gives a 3000ms linear run. The animator always counts from 0 to 100
     * and writes progress directly, so the value equals the percentage only when max is 100. The
     * listener receives onAnimationEnd(null) when the value reaches 100, but only if cancel has
     * not been called since this start.
     */
    public void startAnimation(long time) {
        cancelled = false;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                100);
        valueAnimator.setDuration(time * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!cancelled) {
                    progress = (Integer) animation.getAnimatedValue();
                    invalidate();
                    if (progress == 100 && animationListener != null) {
                        animationListener.onAnimationEnd(null);
                    }
                }
            }
        });
        valueAnimator.start();

    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * The colour and size setters only store the new value, which appears at the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

}
