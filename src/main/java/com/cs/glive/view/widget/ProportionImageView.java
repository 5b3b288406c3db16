/*
 * Measures an image view so that one dimension follows the other at a fixed width-to-height ratio
 * read from XML, with padding left out of the ratio.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.cs.glive.view.effect.RippleImageView;

/**
 * Image view which can keep width and height proportion.
 */
public class ProportionImageView extends RippleImageView {

    private float aspectRatio = 1.0f; // width / height
    private boolean widthDriven = true; // whether width decides height

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Costom);

        // Attributes are read by index from the Costom styleable: index 1 is the ratio and index 0
        // picks the driving side. The defaults give a square, width-driven view.
        aspectRatio = a.getFloat(1, 1.0f);
        widthDriven = a.getBoolean(0, true);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode1 = MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        int size1 = MeasureSpec.getSize(widthMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 300, horizontal padding 10+10, ratio 1.4 → content 280 / 1.4 = 200, plus
        // vertical padding. The driving size is used whatever its measure mode.
        if (widthDriven) {
            size2 = (int) ((float) (size1 - getPaddingLeft() - getPaddingRight()) / aspectRatio) + getPaddingTop()
                    + getPaddingBottom();
        } else {
            size1 = (int) ((float) (size2 - getPaddingTop() - getPaddingBottom()) * aspectRatio) + getPaddingLeft()
                    + getPaddingRight();
        }

        setMeasuredDimension(size1, size2);
    }
}
