/*
 * ViewPager that ignores gestures starting on registered views and can have paging switched off
 * with setCanMoved. A registered view blocks a gesture only while VISIBLE and only when the down
 * point lies inside its global visible rect. An IllegalArgumentException from the base touch
 * handling is caught and treated as not handled.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LiveViewPager extends ViewPager {

    private boolean canMoved = true;
    private Rect visibleRect = new Rect();

    public LiveViewPager(Context context) {
        super(context);
    }

    public LiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<View> nonSwipeViews;

    /**
     * The list is created on first use, and adding the same view twice keeps one entry.
     */
    public void addNonSwipeView(View nonSwipeView) {
        if (nonSwipeViews == null) {
            nonSwipeViews = new ArrayList<>();
        }
        if (!nonSwipeViews.contains(nonSwipeView)) {
            nonSwipeViews.add(nonSwipeView);
        }
    }

    public void removeNonSwipeView(View nonSwipeView) {
        if (nonSwipeViews != null && nonSwipeView != null) {
            nonSwipeViews.remove(nonSwipeView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Only the down event is checked. Returning false there means the pager and its children
        // get none of that gesture. Raw screen coordinates are compared with each view's global
        // visible rect.
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (nonSwipeViews != null) {
                for (View view : nonSwipeViews) {
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        view.getGlobalVisibleRect(visibleRect);
                        if (visibleRect != null && visibleRect.contains(x, y)) {
                            return false;
                        }
                    }
                }
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, the pager never takes touches from its children and ignores touches
        // sent to itself, but children still receive events.
        if (!canMoved) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canMoved && super.onTouchEvent(ev);

    }

    public void setCanMoved(boolean canMoved) {
        this.canMoved = canMoved;
    }
}
