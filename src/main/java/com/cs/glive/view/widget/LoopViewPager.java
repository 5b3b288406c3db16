/*
 * A ViewPager that wraps its adapter in LoopPagerAdapterWrapper and converts between inner pager
 * positions and real adapter positions, so callers only see real positions. An internal listener
 * takes the ViewPager's listener slot. It converts positions before forwarding them to the
 * caller's listener, and when the pager settles on inner position 0 or the last inner position, it
 * jumps without animation to the matching real page. Auto scrolling posts an AutoScrollTask every
 * scrollInterval ms. A second listener pauses that timer while the pager is moving and reschedules
 * it when the pager goes idle, and detaching stops it.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper loopAdapter;
    /**
     * Kept here so it can be applied again to each new wrapper created in setAdapter.
     */
    private boolean boundaryCaching = false;
    ViewPager.OnPageChangeListener pageChangeListener;
    private AutoScrollTask autoScrollTask;

    private boolean autoScrolling = false;
    /**
     * True while an AutoScrollTask is posted; it stops scheduleNextScroll from posting a second
     * one.
     */
    private boolean timerScheduled = false;
    /**
     * When false, onInterceptTouchEvent refuses touches, so a single-page pager cannot be swiped.
     */
    private boolean scrollEnabled = true;
    private int scrollInterval = 5000;

    public LoopViewPager(Context context) {
        super(context);
        initInternalListeners();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalListeners();
    }

    public void startAutoScroll() {
        PagerAdapter adapter = getAdapter();
        // With exactly one page, both swiping and the timer are turned off; a null adapter still
        // starts auto scrolling.
        if (adapter != null && adapter.getCount() == 1) {
            scrollEnabled = false;
            return;
        }
        scrollEnabled = true;
        autoScrolling = true;
        scheduleNextScroll();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        cancelScheduledScroll();
    }

    public void scheduleNextScroll() {
        // Removing any pending callback before posting keeps at most one task queued.
        if (!timerScheduled) {
            timerScheduled = true;

            if (autoScrollTask == null) {
                autoScrollTask = new AutoScrollTask();
            } else {
                removeCallbacks(autoScrollTask);
            }

            postDelayed(autoScrollTask, scrollInterval);
        }
    }

    public void cancelScheduledScroll() {
        if (timerScheduled) {
            timerScheduled = false;
            if (autoScrollTask != null) {
                removeCallbacks(autoScrollTask);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before the superclass detaches, so no queued task runs against a detached view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();

        // With no children, the pager takes zero size.
        if (childCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        // 高度不固定时取子项中最大的高度
        if (heightMode != MeasureSpec.EXACTLY) {
            // When the height is not fixed, each child is measured with an UNSPECIFIED height and
            // the tallest natural height is used.
            int height = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int measureHeight = child.getMeasuredHeight();

                if (measureHeight > height) {
                    height = measureHeight;
                }
            }

            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopAdapter != null) {
            loopAdapter.setBoundaryCaching(boundaryCaching);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call wraps the new adapter in a fresh wrapper and reapplies the stored
        // boundaryCaching flag.
        loopAdapter = new LoopPagerAdapterWrapper(adapter);
        loopAdapter.setBoundaryCaching(boundaryCaching);
        super.setAdapter(loopAdapter);
        // Starts at real page 0 without animation.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, not the wrapper, or null when none has been set.
        return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        // super.getCurrentItem() is an inner position; the wrapper converts it to a real one.
        return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // Callers pass real positions; this needs setAdapter to have run, because loopAdapter is
        // used directly.
        super.setCurrentItem(loopAdapter.toInnerPosition(position), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares real positions and animates only when the target differs from the current page.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener is only stored, not registered; internalPageListener forwards converted
        // events to it.
        pageChangeListener = listener;
    }

    private void initInternalListeners() {
        // The superclass slot holds the internal listener; the caller's listener is reached only
        // through it.
        super.setOnPageChangeListener(internalPageListener);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only while auto scrolling: dragging or settling cancels the pending tick, and
                // becoming idle posts a fresh one.
                if (autoScrolling) {
                    if (state == SCROLL_STATE_IDLE) {
                        scheduleNextScroll();
                    } else {
                        cancelScheduledScroll();
                    }
                }
            }
        });
    }

    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        // Stores real positions so that selecting the same real page again, as happens after a
        // boundary jump, is not reported twice.
        private float lastSelected = -1.0f;
        private float lastOffset = -1.0f;

        @Override
        public void onPageSelected(int position) {
            int loopPosition = loopAdapter.toRealPosition(position);
            if (lastSelected != loopPosition) {
                lastSelected = loopPosition;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(loopPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (loopAdapter != null) {
                int realPosition = loopAdapter.toRealPosition(position);
                // 停在首尾的边界页时跳到对应的真实页
                if (positionOffset == 0 && lastOffset == 0
                        && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
                position = realPosition;
            }

            lastOffset = positionOffset;

            if (pageChangeListener != null) {
                // On the last real page, an offset above 0.5 is reported as page 0 with no offset,
                // and anything else as the last page with no offset. For example, with 5 real
                // pages, position 4 at offset 0.7 is reported as (0, 0, 0).
                if (position != loopAdapter.getRealCount() - 1) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > 0.5) {
                        pageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        pageChangeListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                // Calls the superclass getter to get the inner position, bypassing this class's
                // real-position override.
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.toRealPosition(position);

                // When scrolling stops on an inner boundary page, the pager jumps without
                // animation to the matching real page.
                if (state == SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Each run moves one real page forward with animation and then posts itself again, so
            // timerScheduled stays true between ticks.
            if (autoScrolling && scrollInterval > 0) {
                int position = getCurrentItem() + 1;
                setCurrentItem(position, true);
                postDelayed(autoScrollTask, scrollInterval);
            }
        }
    }
}
