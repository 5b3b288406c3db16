/*
 * A CoordinatorLayout that also acts as a nested-scrolling child, so scrolls and flings coming up
 * from its own nested children are first passed to its nested-scrolling parent and then handled by
 * the CoordinatorLayout behaviors. The child-side methods delegate to a
 * NestedScrollingChildHelper, and the query and dispatch methods log their results at debug level.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.utils.LogUtils;

public class ExCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {

    /**
     * Created lazily by getScrollingChildHelper with nested scrolling enabled, so the child role
     * is on unless setNestedScrollingEnabled(false) is called.
     */
    private NestedScrollingChildHelper scrollingChildHelper;
    private final int[] nestedScrollConsumed = new int[2];
    /**
     * Reused buffer for the window offsets the dispatch calls report; the values are not read in
     * this class.
     */
    private final int[] nestedScrollOffsets = new int[2];

    public ExCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
            scrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return scrollingChildHelper;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        final boolean enable = getScrollingChildHelper().isNestedScrollingEnabled();
        LogUtils.logDebug("ExCoordinatorLayout", "isNestedScrollingEnabled " + enable);
        return enable;
    }

    /**
     * The helper's dispatch calls reach a parent only after this has found one that accepts the
     * given axes; until then they return false.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        final boolean start = getScrollingChildHelper().startNestedScroll(axes);
        LogUtils.logDebug("ExCoordinatorLayout", "startNestedScroll " + start);
        return start;
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        final boolean hasParent = getScrollingChildHelper().hasNestedScrollingParent();
        LogUtils.logDebug("ExCoordinatorLayout", "hasNestedScrollingParent " + hasParent);
        return hasParent;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        final boolean dispatch = getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
            dyUnconsumed, offsetInWindow);
        LogUtils.logDebug("ExCoordinatorLayout", "dispatchNestedScroll " + dispatch);
        return dispatch;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        final boolean dispatch = getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        LogUtils.logDebug("ExCoordinatorLayout", "dispatchNestedPreScroll " + dispatch);
        return dispatch;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        final boolean dispatch = getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
        LogUtils.logDebug("ExCoordinatorLayout", "dispatchNestedFling " + dispatch);
        return dispatch;
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        final boolean dispatch = getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
        LogUtils.logDebug("ExCoordinatorLayout", "dispatchNestedPreFling " + dispatch);
        return dispatch;
    }

    /**
     * The outer parent sees the pre-scroll before this layout's behaviors. Both get the same
     * consumed array, and super still receives the original dx and dy rather than what the parent
     * left over.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        dispatchNestedPreScroll(dx, dy, consumed, nestedScrollOffsets);
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    /**
     * Forwards the same consumed and unconsumed distances to the parent before the behaviors
     * react; the parent's response does not change what super receives.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, nestedScrollOffsets);
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * The parent is told about the fling, but only the behaviors' answer from super is returned.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        dispatchNestedFling(velocityX, velocityY, consumed);
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    /**
     * As with onNestedFling, the parent's answer is ignored and super alone decides whether the
     * pre-fling is consumed.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        dispatchNestedPreFling(velocityX, velocityY);
        return super.onNestedPreFling(target, velocityX, velocityY);
    }
}
