/*
 * Produces a tinted heart image for an ImageView. createColoredBitmap draws a border bitmap onto a
 * new ARGB_8888 bitmap, then draws the heart bitmap centred over it through a SRC_ATOP colour
 * filter, and setColor shows the result. The two source bitmaps, the Paint and the Canvas are
 * static, so every instance shares them. The sources are decoded once, by whichever instance first
 * asks for a colour.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.glive.R;

public class HeartView extends ImageView
{
	// 原图
	private static Bitmap mBitmap;
	// 边框线图
	private static Bitmap mBorder;

	private static final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private static final Canvas mCanvas = new Canvas();

	private int mBitmapId = R.drawable.heart;
	private int mBorderId = R.drawable.heart_border;

	public HeartView(Context context) {
		super(context);
	}

	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置图片
	 */
	public void setDrawable(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		setImageDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	public void setColor(int color)// 设置颜色
	{
		Bitmap bitmap = createColoredBitmap(color);
		setImageDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	/**
	 * 创建新的颜色bitmap：先画边框线图，再把着色后的原图居中叠加在上面
	 */
	public Bitmap createColoredBitmap(int color) {
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(getResources(), mBitmapId);
		}
		if (mBorder == null) {
			mBorder = BitmapFactory.decodeResource(getResources(), mBorderId);
		}
		Bitmap bitmap = mBitmap;
		Bitmap border = mBorder;

		Bitmap dest = createEmptyBitmap(border.getWidth(), border.getHeight());
		if (dest == null) {
			return null;
		}

		Canvas canvas = mCanvas;
		// The shared canvas points at dest only for this draw and is detached again before
		// returning.
		canvas.setBitmap(dest);

		Paint paint = mPaint;
		canvas.drawBitmap(border, 0.f, 0.f, paint);

		// SRC_ATOP replaces the heart's colour but keeps its own alpha, so its transparent pixels
		// stay transparent.
		paint.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_ATOP));
		// Centres the heart on the border: a 100x100 border and an 80x80 heart give an offset of
		// (10, 10).
		canvas.drawBitmap(bitmap, (border.getWidth() - bitmap.getWidth()) / 2.0f, (border.getHeight() - bitmap.getHeight()) / 2.0f,
				paint);

		// Clears the filter because the paint is shared, and the border draw in the next call
		// expects no filter.
		paint.setColorFilter(null);
		canvas.setBitmap(null);

		return dest;
	}

	/**
	 * Returns null instead of propagating an OutOfMemoryError, and createColoredBitmap then
	 * returns null too.
	 */
	private static Bitmap createEmptyBitmap(int width, int height) {
		try {
			return Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
}
