/*
 * Lays out one content view to fill its padding box and passes measure and layout of the spinner
 * view to spinner.onMeasure and spinner.onLayout. Touch handling ignores gestures while the layout
 * is disabled, refreshing or animating, or while the content can still scroll up. Otherwise a
 * downward move past the touch slop starts a drag, each move sends half the distance dragged past
 * the slop to spinner.onPull, and lifting sends the last such value to spinner.onRelease.
 * setRefreshing passes the state and the notify flag to the spinner; the listener is reached
 * through notifyRefresh.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container around one content view. Pulling down while the content is at its
 * top drags the spinner (LiveSpinner); a release past its trigger offset settles it into
 * refreshing and then calls the listener.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // Set by the spinner while it animates, and when a short release ends refreshing.
    boolean refreshing;
    boolean animating;
    // The content view the spinner moves with it.
    View target;

    /**
     * Made in the constructor, which adds its view as the first child, so views inflated later
     * come after it.
     */
    private final SpinnerBase spinner;
    private final View spinnerView;
    private final int touchSlop;
    private OnRefreshListener listener;
    /**
     * Y of the last down event.
     */
    private float initialDownY;
    /**
     * Down Y plus the touch slop; pull distance is measured from here.
     */
    private float initialMotionY;
    /**
     * Last pull distance in px: half the finger travel past initialMotionY.
     */
    private float overscroll;
    private boolean beingDragged;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new LiveSpinner(this);
        spinnerView = spinner.createView();
        addView(spinnerView);
        // Without this, getChildDrawingOrder is not consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The image spinner draws no colour scheme; the colours are not used.
     */
    public void setColorSchemeColors(int... colors) {
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refreshing spinner without calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        // Acts only on a change, and never notifies the listener.
        if (this.refreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    /**
     * With notify set, the spinner settles by animation and then calls the listener.
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        // Resolves target before the spinner is told, so this also works before the first measure.
        ensureTarget();
        this.refreshing = refreshing;
        spinner.setRefreshing(refreshing, notify);
    }

    void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void ensureTarget() {
        if (target == null) {
            // The first child that is not the spinner becomes the target, and it is kept once
            // found.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != spinnerView) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (target != null) {
            // The content is sized exactly to the layout minus padding, whatever its own layout
            // params ask.
            target.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.onMeasure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        spinner.onLayout(width, height);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The spinner is drawn last, over the content.
        int spinnerIndex = indexOfChild(spinnerView);
        if (spinnerIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return spinnerIndex;
        }
        // E.g. three children with the spinner at index 0: draw steps 0, 1 and 2 map to 1, 2 and
        // 0.
        return i >= spinnerIndex ? i + 1 : i;
    }

    private boolean canChildScrollUp() {
        // -1 asks about scrolling toward the top; with no target the content counts as unable to
        // scroll.
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // Returning false here leaves every event to the content.
        if (!isEnabled() || refreshing || animating || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragging(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    private void startDragging(float y) {
        // Only downward travel beyond the slop starts a drag. E.g. down at 100 with slop 16: the
        // drag starts past 116 and is measured from 116.
        if (!beingDragged && y - initialDownY > touchSlop) {
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || animating || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragging(ev.getY());
                if (beingDragged) {
                    // Continuing the example, a move to 216 gives (216 - 116) * 0.5 = 50.
                    overscroll = (ev.getY() - initialMotionY) * 0.5f;
                    if (overscroll > 0) {
                        // Upward travel back above the start point is not passed on.
                        spinner.onPull(overscroll);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // The spinner gets the last overscroll, even if the finger has moved back up.
                    spinner.onRelease(overscroll);
                }
                return false;
            default:
                break;
        }
        // Returning true keeps the gesture here, so later moves reach this method.
        return true;
    }
}
