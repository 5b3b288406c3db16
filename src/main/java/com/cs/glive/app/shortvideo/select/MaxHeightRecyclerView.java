/*
 * RecyclerView whose height can be capped by a layout attribute. When the cap is positive,
 * onMeasure swaps the parent's height spec for an AT_MOST spec at the cap. The list then grows
 * with its content up to that height and scrolls beyond it.
 */
package com.cs.glive.app.shortvideo.select;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.cs.glive.R;

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    /**
     * When the view is created from code, maxHeight stays 0 and it measures like a plain
     * RecyclerView.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // Index 0 of the styleable holds the cap. If the attribute is absent the current 0 is
        // kept, and match_parent or wrap_content give negative constants, which also leave the cap
        // off.
        maxHeight = a.getLayoutDimension(0, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // For example, a cap of 300 px gives AT_MOST 300, so 120 px of rows measures 120 and 800
        // px of rows measures 300.
        super.onMeasure(widthSpec, maxHeight > 0 ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
