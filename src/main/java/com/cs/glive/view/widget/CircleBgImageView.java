/*
 * An image view that paints a filled circle in circleColor, centred in the view, before drawing
 * the image on top. The radius is half the smaller side and is recomputed on each size change. A
 * color of 0, the default when the attribute is absent, draws no circle.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cs.glive.R;

public class CircleBgImageView extends AppCompatImageView {
    private Paint circlePaint;
    private int radius = 0;
    private int circleColor = 0;

    public CircleBgImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleBgImageView);
        circleColor = ta.getColor(0, 0);
        ta.recycle();
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, 120 by 80 gives 40.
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
        super.onDraw(canvas);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        // Invalidates so the new color shows right away.
        invalidate();
    }
}
