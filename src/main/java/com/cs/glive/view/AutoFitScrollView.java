/*
 * Sizes a ScrollView to its only child, up to a cap. maxHeight comes from fit_maxHeight, 140dp by
 * default. onMeasure measures the child with the incoming specs, then reports the child's width
 * and the smaller of its height and the cap. For example, a 300dp child gives 140dp and the rest
 * scrolls.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class AutoFitScrollView extends ScrollView {

    private int maxHeight;

    public AutoFitScrollView(Context context) {
        this(context, null);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitScrollView);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.AutoFitScrollView_fit_maxHeight, ScreenUtil.dip2px(140));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A child is required: getChildAt(0) returns null in an empty view.
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        int childHeight = child.getMeasuredHeight();
        setMeasuredDimension(child.getMeasuredWidth(), Math.min(childHeight, maxHeight));
    }
}
