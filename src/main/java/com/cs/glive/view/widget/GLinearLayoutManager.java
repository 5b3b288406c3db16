/*
 * Sizes the RecyclerView to the full width in the width spec and to the measured height of the
 * item at adapter position 0, in place of the default measurement.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GLinearLayoutManager extends LinearLayoutManager {

    public GLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 以第一个子项的高度作为整体高度
        View view = recycler.getViewForPosition(0);
        if (view != null) {
            measureChild(view, widthSpec, heightSpec);
            int measureWidth = View.MeasureSpec.getSize(widthSpec);
            int measureHeight = view.getMeasuredHeight();
            // Only the first item is measured, so items taller than it do not raise the resulting
            // height.
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

}
