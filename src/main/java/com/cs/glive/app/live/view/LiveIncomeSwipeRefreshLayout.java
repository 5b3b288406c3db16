/*
 * Adds no behavior to SwipeRefreshLayout; both constructors pass straight through, the
 * two-argument one being the form that layout inflation from XML calls.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame of the anchor's income list.
 */
public class LiveIncomeSwipeRefreshLayout extends SwipeRefreshLayout {

    public LiveIncomeSwipeRefreshLayout(Context context) {
        super(context);
    }

    public LiveIncomeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
