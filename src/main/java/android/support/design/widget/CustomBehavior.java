/*
 * Replaces the app bar's own touch dragging and holds back small nested scrolls.
 * onInterceptTouchEvent claims a gesture once vertical travel passes the touch slop. onTouchEvent
 * then scrolls the bar by each move and flings it on release. Both share the pointer id, last Y,
 * dragging flag and velocity tracker, and reset them on up or cancel. Nested scrolls start locked,
 * so their deltas reach the base behavior as zero until the running sum passes SCROLL_THRESHOLD.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.gau.go.gostaticsdk.util.ScreenUtil;

public class CustomBehavior extends AppBarLayout.Behavior {

    private int activePointerId = -1;
    private int touchSlop = -1;
    private boolean isDragging;
    private int lastMotionY;
    /**
     * Created on a down inside a draggable bar, fed each later event, and recycled and nulled on
     * up or cancel.
     */
    private VelocityTracker velocityTracker;
    private static final int SCROLL_THRESHOLD = ScreenUtil.dpToPx(20.0F);
    /**
     * Sum of nested pre-scroll deltas since the nested scroll started; signs cancel, so scrolling
     * back and forth can keep it below the threshold.
     */
    private int accumulatedDy;
    private boolean scrollLocked;

    public CustomBehavior() {
        super();
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // Once a drag is claimed, later moves are taken at once without further checks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                // Tracking starts only for a down on the bar that canDragView allows; otherwise
                // activePointerId keeps its value and no tracker is created.
                if (canDragView(child) && parent.isPointInChildBounds(child, x, y)) {
                    lastMotionY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY();
                final int yDiff = Math.abs(y - lastMotionY);
                // Claims the gesture when the Y travel since the down exceeds the slop, e.g. slop
                // 8 with Y going from 100 to 109.
                if (yDiff > touchSlop) {
                    isDragging = true;
                    lastMotionY = y;
                }
                break;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return isDragging;
    }


    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                // A down outside the bar, or on a bar that cannot be dragged, refuses the whole
                // gesture.
                if (parent.isPointInChildBounds(child, x, y) && canDragView(child)) {
                    lastMotionY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                } else {
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float yvel = velocityTracker.getYVelocity(activePointerId);
                    // Flings with the velocity in pixels per second, bounded below by the negated
                    // drag-fling range and above by zero.
                    fling(parent, child, -getScrollRangeForDragFling(child), 0, yvel);
                }
            }

            // ACTION_UP falls through here, so both end the gesture by clearing the drag state and
            // releasing the tracker.
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }
                final int y = (int) ev.getY();
                int dy = lastMotionY - y;
                // The slop is taken off the first delta so the bar does not jump: slop 8,
                // lastMotionY 100 and y 88 give dy 12, scrolled as 4.
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    if (dy > 0) {
                        dy -= touchSlop;
                    } else {
                        dy += touchSlop;
                    }
                }
                if (isDragging) {
                    lastMotionY = y;
                    // Uses the inherited scroll with getMaxDragOffset as the lower offset bound
                    // and zero as the upper.
                    scroll(parent, child, dy, getMaxDragOffset(child), 0);
                }
                break;
            }
            default:
                break;
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return true;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean result = super.onStartNestedScroll(coordinatorLayout, appBarLayout, directTargetChild, target, nestedScrollAxes, type);
        // Each nested scroll starts locked with a fresh sum, whatever the base behavior decided.
        scrollLocked = true;
        accumulatedDy = 0;
        return result;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        scrollLocked = false;
        accumulatedDy = 0;
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        // Small nested scrolls are passed on as zero until they add up past the threshold.
        accumulatedDy += dy;
        // The lock stays off until the next start: with a threshold of 60 px, deltas 25, 25 and 15
        // sum to 65, so the first two go through as 0 and the third as 15.
        if (Math.abs(accumulatedDy) > SCROLL_THRESHOLD) {
            scrollLocked = false;
        }

        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, scrollLocked ? 0 : dy, consumed, type);
    }
}
