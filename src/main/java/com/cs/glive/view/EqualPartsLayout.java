/*
 * Arranges its children in a horizontal or vertical line, splitting the length into equal cells
 * separated by spacing pixels and sizing the cross direction from ratio (cell width divided by
 * cell height). onMeasure derives one exact size for every child and for itself, and onLayout
 * repeats the same division to place the children end to end, ignoring their own layout params.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.view.effect.RippleLinearLayout;

public class EqualPartsLayout extends RippleLinearLayout {

    private float ratio = 1.0f;
    private int spacing;

    public EqualPartsLayout(Context context) {
        this(context, null);
    }

    public EqualPartsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the spacing in pixels and 1 is the ratio, which
        // defaults to 1 for square cells.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EqualPartsLayout);
        spacing = a.getDimensionPixelSize(0, 0);
        ratio = a.getFloat(1, 1.0f);
        a.recycle();
    }

    /**
     * The size along the orientation is taken from the incoming spec whatever its mode. For
     * example, a horizontal width of 330 with no padding, spacing 15 and 3 children gives cells of
     * (330 − 30) / 3 = 100 px, and ratio 2 makes them 50 px tall, so the layout is 50 px plus
     * vertical padding tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        if (count <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measureWidth;
        int measureHeight;
        int widthSpec;
        int heightSpec;
        if (getOrientation() == HORIZONTAL) {
            final int horizontalSize = MeasureSpec.getSize(widthMeasureSpec);
            measureWidth = (horizontalSize - getPaddingLeft()
                    - getPaddingRight() - spacing * (count - 1)) / count;
            measureHeight = (int) (measureWidth / ratio);
            heightSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingTop() + measureHeight + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
            widthSpec = MeasureSpec.makeMeasureSpec(horizontalSize, MeasureSpec.EXACTLY);
        } else {
            final int verticalSize = MeasureSpec.getSize(heightMeasureSpec);
            measureHeight = (verticalSize - getPaddingTop()
                    - getPaddingBottom() - spacing * (count - 1)) / count;
            measureWidth = (int) (measureHeight * ratio);
            heightSpec = MeasureSpec.makeMeasureSpec(verticalSize, MeasureSpec.EXACTLY);
            widthSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingLeft() + measureWidth + getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }
        // The two ints are reused to hold exact specs, so every child gets the same size whatever
        // its layout params ask for.
        measureWidth = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        measureHeight = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
        for (int idx = 0; idx < count; ++idx) {
            View child = getChildAt(idx);
            child.measure(measureWidth, measureHeight);
        }
        setMeasuredDimension(widthSpec, heightSpec);
    }

    /**
     * Cell size is recomputed from the measured size, and integer division leaves the remainder at
     * the end: width 100, no spacing and 3 children gives 33 px cells at 0, 33 and 66, with 1 px
     * unused.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count <= 0) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        if (getOrientation() == HORIZONTAL) {
            int itemHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int itemWidth = (getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight() - spacing * (count - 1)) / count;
            t = getPaddingTop();
            b = t + itemHeight;
            for (int idx = 0; idx < count; ++idx) {
                l = getPaddingLeft() + (spacing + itemWidth) * idx;
                r = l + itemWidth;
                View child = getChildAt(idx);
                child.layout(l, t, r, b);
            }
        } else {
            int itemWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int itemHeight = (getMeasuredHeight() - getPaddingTop()
                    - getPaddingBottom() - spacing * (count - 1)) / count;
            l = getPaddingLeft();
            r = l + itemWidth;
            for (int idx = 0; idx < count; ++idx) {
                t = getPaddingTop() + (spacing + itemHeight) * idx;
                b = t + itemHeight;
                View child = getChildAt(idx);
                child.layout(l, t, r, b);
            }
        }
    }
}
