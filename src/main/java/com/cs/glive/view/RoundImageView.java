/*
 * Draws one bitmap stretched over the view's measured size and masked to a rounded rectangle. The
 * constructor reads the image, corner radius and width-to-height ratio from XML, and
 * setImageResource can replace the image later. onMeasure stores the chosen size in its own
 * fields. onDraw passes them to roundCorners, which builds a fresh rounded copy of the image on
 * every draw.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cs.glive.R;

/**
 * A view that draws an image with rounded corners
 * 
 */
public class RoundImageView extends View {

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RoundImageView, defStyle, 0);
		// Only attributes present in the XML are visited, so any without one keep their defaults:
		// no image, radius 0 and ratio 0, which means no ratio.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.RoundImageView_image:
				int imageId = a.getResourceId(attr, 0);
				if (imageId != 0) {
					image = BitmapFactory.decodeResource(getResources(),
							imageId);
				}
				break;

			case R.styleable.RoundImageView_cornerRadius:
				cornerRadius = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
								getResources().getDisplayMetrics()));
				break;

			case R.styleable.RoundImageView_widthHeightRatio:
				ratio = a.getFloat(attr, 0);
				break;
			}
		}
		a.recycle();

	}

	private int cornerRadius;
	private float ratio;
	private Bitmap image;
	private int measuredHeight;
	private int measuredWidth;

	public void setImageResource(int resid) {
		image = BitmapFactory.decodeResource(getResources(), resid);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);

		// Unless the size is exact, the wanted size is the image size plus padding, capped at the
		// spec size under AT_MOST. This reads the image, so one must be set before measuring.
		if (mode == MeasureSpec.EXACTLY) {
			measuredWidth = size;
		} else {
			measuredWidth = getPaddingLeft() + getPaddingRight()
					+ image.getWidth();
			if (mode == MeasureSpec.AT_MOST) {
				measuredWidth = Math.min(measuredWidth, size);
			}
		}

		mode = MeasureSpec.getMode(heightMeasureSpec);
		size = MeasureSpec.getSize(heightMeasureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			measuredHeight = size;
		} else {
			measuredHeight = getPaddingTop() + getPaddingBottom()
					+ image.getHeight();
			if (mode == MeasureSpec.AT_MOST) {
				measuredHeight = Math.min(measuredHeight, size);
			}
		}

		// With a positive ratio, the non-exact side is derived by multiplying the exact side:
		// width 300 and ratio 0.5 give height 150, and height 200 and ratio 0.5 give width 100.
		// When both sides or neither are exact, the ratio is ignored.
		if (ratio > 0.0f) {
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
					&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				measuredHeight = (int) (measuredWidth * ratio);
			} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
				measuredWidth = (int) (measuredHeight * ratio);
			}
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rounded copy is drawn at the origin; padding only enters the wrap-content size, not
		// where the image lands.
		canvas.drawBitmap(roundCorners(image), 0.0f, 0.0f, null);
	}

	private Bitmap roundCorners(Bitmap bitmap) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The mask uses the measured size rather than the image size, so the image is stretched to
		// fill the view.
		Bitmap backTmp = Bitmap.createBitmap(measuredWidth, measuredHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backTmp);
		RectF rect = new RectF(0, 0, measuredWidth, measuredHeight);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		// SRC_IN keeps the image's pixels only where the rounded rect was painted, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(
				bitmap,
				new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				rect, paint);
		return backTmp;
	}
}
