/*
 * A RippleTextView that paints a filled circle in circleColor behind its text, with a radius of
 * half the smaller side and nothing drawn while the color is 0. The color is read from the
 * CircleBgImageView styleable, so both views use the same attribute.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.cs.glive.view.effect.RippleTextView;

public class CircleBgTextView extends RippleTextView {
    private Paint circlePaint;
    private int radius = 0;
    private int circleColor = 0;

    public CircleBgTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleBgImageView);
        circleColor = ta.getColor(0, 0);
        ta.recycle();
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = Math.min(w, h) / 2;
    }

    private void initPaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (radius > 0 && circleColor != 0) {
            circlePaint.setColor(circleColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        }
        // The circle is drawn first so the parent's drawing lands on top of it.
        super.onDraw(canvas);
    }

    /**
     * Invalidates so the new color appears on the next frame.
     */
    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }
}
