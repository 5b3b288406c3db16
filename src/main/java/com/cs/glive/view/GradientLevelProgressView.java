/*
 * Draws a horizontal or vertical progress bar: a rounded background over the whole view and a
 * rounded, gradient-filled bar from the left or top edge. setRange stores the bounds.
 * setCurrentValue, posted to the UI queue, converts a value to a bar length, rebuilds the gradient
 * over that length and redraws. onDraw only paints the two stored rectangles.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;

/**
 * Level View
 */

public class GradientLevelProgressView extends View {
    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();
    private int minValue = 0;
    private int maxValue = 100;
    private int backgroundColor;
    private int startColor;
    private int endColor;
    private int cornerRadius;
    private boolean vertical;
    private float progressLength;
    private RectF bounds;
    private RectF progressBounds;

    public GradientLevelProgressView(Context context) {
        this(context, null);
    }

    public GradientLevelProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientLevelProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientLevelProgressView);
        // Styled attribute indexes: background 0, start color 3, end color 1, corner radius 2,
        // vertical 4. Colors fall back to app color resources and the radius to 12 px.
        backgroundColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.level_bg_color));
        startColor = a.getColor(3, ContextCompat.getColor(getContext(), R.color.colorHighlight));
        endColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.colorHighlight));
        cornerRadius = a.getDimensionPixelSize(2, 12);
        vertical = a.getBoolean(4, false);
        a.recycle();
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(progressBounds, cornerRadius, cornerRadius, progressPaint);
        canvas.restore();
    }

    private void initPaints() {
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        bounds = new RectF();

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        // At construction the view size and progressLength are still 0, so this rectangle stays
        // empty until setCurrentValue fills it.
        if (!vertical) {
            progressBounds = new RectF(0, 0, progressLength, getHeight());
        } else {
            progressBounds = new RectF(0, 0, getWidth(), progressLength);
        }
    }

    /**
     * Takes effect only at the next setCurrentValue; nothing is redrawn here.
     */
    public void setRange(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * Length = (value - min) / (max - min) × width, or × height when vertical. Example: range
     * 0–200, value 50, width 400 gives 100 px. An empty range gives length 0.
     */
    public void setCurrentValue(final int value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (maxValue - minValue == 0) {
                    progressLength = 0;
                } else {
                    if (!vertical) {
                        progressLength = (float) (value - minValue) / ((float) (maxValue - minValue)) * getWidth();
                    } else {
                        progressLength = (float) (value - minValue) / ((float) (maxValue - minValue)) * getHeight();
                    }
                }
                LinearGradient gradient;
                if (!vertical) {
                    // The gradient spans exactly the bar, so the full start-to-end color change
                    // shows at any length.
                    gradient = new LinearGradient(0f, 0, progressLength, 0f, startColor, endColor, Shader.TileMode.CLAMP);
                } else {
                    gradient = new LinearGradient(0f, 0, 0f, progressLength, startColor, endColor, Shader.TileMode.CLAMP);
                }
                progressPaint.setShader(gradient);
                if (!vertical) {
                    progressBounds.set(0, 0, progressLength, getHeight());
                } else {
                    progressBounds.set(0, 0, getWidth(), progressLength);
                }
                invalidate();
            }
        });
    }

    /**
     * Bar length in pixels, truncated; for a vertical bar this is a height.
     */
    public int getProgressWidth() {
        return (int) progressLength;
    }
}
