/*
 * Live tag: a text view with a tag drawable on the left, with four small rounded bars drawn over
 * its left padding edge. While it animates, each bar's half-height follows a 1200 ms triangle wave
 * between a minimum and maximum, offset by its base height so the bars move out of step. Any
 * startTime other than -1 keeps the animation running, because each onDraw schedules another
 * invalidate. setAnimating(false) sets -1, which freezes the bars at their base heights and stops
 * the redraws.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cs.glive.R;

/**
 * 直播标签
 */
public class TagView extends AppCompatTextView {

	private static final float dotWidth = com.gau.go.gostaticsdk.f.b.a(2.0f);
	private static final float maxAmplitude = com.gau.go.gostaticsdk.f.b.a(9.5f);
	private static final float minAmplitude = com.gau.go.gostaticsdk.f.b.a(2.0f);
	/**
	 * Five base heights are listed, but onDraw only reads the first four.
	 */
	private static final float[] barHeights = new float[] { com.gau.go.gostaticsdk.f.b.a(8.0f), com.gau.go.gostaticsdk.f.b.a(6.5f),
			com.gau.go.gostaticsdk.f.b.a(5.0f), com.gau.go.gostaticsdk.f.b.a(3.5f), com.gau.go.gostaticsdk.f.b.a(2.0f) };

	private Paint paint;
	private RectF rect;
	/**
	 * -1 stops the animation; any other value, including the initial 0, acts as the clock origin.
	 */
	private long startTime;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		if (Build.VERSION.SDK_INT >= 17)
			setTextDirection(TEXT_DIRECTION_LTR);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
		rect = new RectF();
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tag);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Moving the origin to the vertical center lets each bar span from -top to top
		// symmetrically.
		canvas.translate(0, getHeight() / 2);
		float dotRadius = dotWidth / 2;
		long current = System.currentTimeMillis();
		for (int i = 0; i < 4; i++) {
			canvas.save();
			// Bars sit two bar widths apart, leaving a one-width gap between them, starting at the
			// left padding.
			canvas.translate(getPaddingLeft() + i * 2 * dotWidth, 0);
			float top = computeBarHeight(barHeights[i], current);
			rect.set(0, -top, dotWidth, top);
			canvas.drawRoundRect(rect, dotRadius, dotRadius, paint);
			canvas.restore();
		}
		if (startTime != -1) {
			invalidate();
		}
	}

	private float computeBarHeight(float base, long current) {
		if (startTime == -1) {
			return base;
		}
		// The base height becomes its fraction of the min-to-max range times 1200 ms; this is
		// added to the elapsed time and wrapped modulo 1200, giving a progress from 0 to 1.
		float progress = (long) (((base - minAmplitude) / (maxAmplitude - minAmplitude) * 1200) + (current - startTime))
				% 1200 / 1200f;
		// The height rises during the first half and falls during the second, peaking at the
		// maximum when progress is 0.5; progress 0.25 and 0.75 both give min plus a quarter of the
		// range.
		if (progress <= 0.5) {
			return minAmplitude + (maxAmplitude - minAmplitude) * progress;
		}
		return minAmplitude + (maxAmplitude - minAmplitude) * (1 - progress);
	}

	public void setAnimating(boolean live) {
		startTime = live ? System.currentTimeMillis() : -1;
		invalidate();
	}

	public void setLiveAnimColor(int color) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		paint.setColor(color);
	}

}
