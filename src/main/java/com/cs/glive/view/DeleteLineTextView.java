/*
 * Text view that draws a straight line across its full width at half height, over the normally
 * drawn text, with color and stroke width taken from styled attributes.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class DeleteLineTextView extends AppCompatTextView {
	private Paint strokePaint;

	public DeleteLineTextView(Context context) {
		this(context, null);
	}

	public DeleteLineTextView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public DeleteLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs, defStyle);
	}

	private void initPaint(Context context, AttributeSet attrs, int defStyle) {
		// Index 0 is the line color, defaulting to colorRed; index 1 is the stroke width in
		// pixels, defaulting to 1dp.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeleteLineTextView, defStyle, 0);
		final int color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.colorRed));
		final float strokeWidth = typedArray.getDimensionPixelSize(1, ScreenUtil.dip2px(1.0F));
		typedArray.recycle();

		strokePaint = new Paint();
		strokePaint.setColor(color);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is drawn first so the line lands on top; the line spans the whole view width,
		// padding included, at getHeight()/2 rounded down, so a height of 25 gives y 12.
		super.onDraw(canvas);

		// Strike-through line across the vertical middle of the view.
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, strokePaint);
	}
}
