/*
 * Draws a horizontal bar as two round-capped lines across the vertical middle of the view: a
 * full-width background track, then a progress line whose length is animated up to a given value.
 * Colors and stroke width come from XML attributes at construction. Each setCurrentValue cancels
 * an animation still running and restarts from minValue, and the range bounds are read again on
 * every animation frame.
 */
package com.cs.glive.app.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;

public class LevelProgressView extends View {
	private int bgColor;
	private int progressColor;
	private Paint bgPaint = new Paint();
	private Paint progressPaint = new Paint();
	private int strokeWidth;
	private int minValue = 0;
	private int maxValue = 100;
	/**
	 * Pixel length of the progress line measured from the left padding; only the animator writes
	 * it and onDraw reads it.
	 */
	private float progressWidth;
	private int animTime = 1000;
	private ValueAnimator animator;

	public LevelProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes must be read first because setupPaint copies strokeWidth into each paint;
		// swapping these calls would leave both paints at width 0.
		readAttributes(context, attrs);
		setupPaint(bgPaint, bgColor);
		setupPaint(progressPaint, progressColor);
	}

	public LevelProgressView(Context context) {
		this(context, null);
	}

	public LevelProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelProgressView);
		// Index 1 of the styleable is read as the stroke width in pixels, defaulting to 12 px;
		// index 0 is the track color and index 2 the progress color.
		strokeWidth = typedArray.getDimensionPixelSize(1, 12);
		bgColor = typedArray.getColor(0,
				ContextCompat.getColor(context, R.color.level_bg_color));
		progressColor = typedArray.getColor(2,
				ContextCompat.getColor(context, R.color.level_progress_color));
		typedArray.recycle();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		canvas.drawLine(getPaddingLeft(), getHeight() / 2 + getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() / 2 + getPaddingTop(), bgPaint);
		canvas.drawLine(getPaddingLeft(), getHeight() / 2 + getPaddingTop(),
				getPaddingLeft() + progressWidth, getHeight() / 2 + getPaddingTop(), progressPaint);

		canvas.restore();
	}

	private void setupPaint(Paint paint, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
	}

	public void setAnimTime(int animTime) {
		this.animTime = animTime;
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
	}

	public void setRange(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setCurrentValue(int currentValue) {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(minValue, currentValue);
		animator.setDuration(animTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				int currentV = (int) animation.getAnimatedValue();
				if (maxValue - minValue == 0) {
					progressWidth = 0;
				} else {
					// Maps the animated value onto the content width; e.g. range 0..100, value 50,
					// width 300 with 10 px padding on each side gives 50 / 100 * 280 = 140 px.
					progressWidth = 1f * (currentV - minValue) / (maxValue - minValue) *
							(getWidth() - getPaddingLeft() - getPaddingRight());
				}
				invalidate();
			}
		});
		animator.start();
	}
}
