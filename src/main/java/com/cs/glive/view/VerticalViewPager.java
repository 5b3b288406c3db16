/*
 * Turns the stock horizontal ViewPager into a vertical one in two ways. Before the base class sees
 * a touch, each touch's vertical position is mapped onto the horizontal axis. A page transformer
 * then moves each laid-out page from its horizontal slot into a vertical one. Views registered
 * with addNonSwipeView are hit-tested on each ACTION_DOWN, and a gesture that starts on one is
 * ignored by the pager until the next down.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages follow each other top to bottom: touches are turned a quarter round
 * and each page is moved back under the finger's vertical move. Gestures that start on one of the
 * non-swipe views stay with that view.
 */
public class VerticalViewPager extends ViewPager {

    private final List<View> nonSwipeViews = new ArrayList<>();
    private boolean gestureOnNonSwipeView;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager offsets the page at position p by p widths to the side; the X translation
        // cancels that and the Y translation puts it p heights down, so -1 sits above and 1 below.
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void addNonSwipeView(View view) {
        if (view != null && !nonSwipeViews.contains(view)) {
            nonSwipeViews.add(view);
        }
    }

    public void removeNonSwipeView(View view) {
        nonSwipeViews.remove(view);
    }

    public void scrollToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    private boolean isOnNonSwipeView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : nonSwipeViews) {
            // Compares the raw touch point with the view's global visible rect; hidden views never
            // match.
            if (view.getVisibility() == VISIBLE && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Scales each axis to the other's size so a drag of the full height reads as a drag of
            // the full width: on 1080x1920, (100, 1920) becomes (1080, about 178). Skipped while
            // the size is zero to avoid dividing by it.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The decision is made once per gesture, on the down event, and kept for the moves and
            // up that follow.
            gestureOnNonSwipeView = isOnNonSwipeView(ev);
        }
        if (gestureOnNonSwipeView) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping again undoes the first swap, since the mapping is its own inverse, so children
        // that receive the event after a false return see their real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureOnNonSwipeView) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
