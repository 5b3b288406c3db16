package com.cs.glive.view.widget;

import android.content.Context;
import android.view.View;

/**
 * Pull-to-refresh indicator driven by SwipeRefreshLayout. Subclasses own the indicator view, its
 * positioning and its animation, and report progress back through the parent layout.
 */
public abstract class SpinnerBase {
    // parent layout hosting the spinner
    protected SwipeRefreshLayout layout;
    // offset past which a release triggers refreshing
    protected float triggerOffset = -1;
    protected boolean enabled = true;

    public SpinnerBase(SwipeRefreshLayout parent) {
        layout = parent;
    }

    /**
     * Resolved through the parent layout, so a null parent passed to the constructor makes this
     * throw.
     */
    public Context getContext() {
        return layout.getContext();
    }

    /**
     * The int is widened to the float field, so later comparisons against float drag offsets need
     * no cast.
     */
    protected void setTriggerOffset(int newOffset) {
        // update to the new trigger offset
        triggerOffset = newOffset;
    }

    /**
     * Create the view associated with the spinner.
     * @return newly created spinner view
     */
    abstract public View createView();

    /**
     * Called when the parent layout is measured. Views
     * should be measured here
     * @param width
     * @param height
     */
    abstract public void onMeasure(int width, int height);

    /**
     * Called when a layout request is made. Spinner views
     * should be laid out here
     * @param width
     * @param height
     */
    abstract public void onLayout(int width, int height);

    /**
     * Respond to current drag offset being dragged
     * @param offset - current requested offset
     */
    abstract public void onPull(float offset);

    /**
     * Called when the current drag offset changes.
     * @param offset - current drag offset
     */
    abstract public void onOffsetChanged(int offset);

    /**
     * The default reports no running animation; a subclass that drives its own animators can
     * override this.
     */
    public boolean isAnimating() {
        return false;
    }

    /**
     * Respond to a user release ending a drag event
     * @param offset - current requested offset
     */
    abstract public void onRelease(float offset);

    abstract protected void startAnimation();

    /**
     * Redraw/update the views with new values
     * @param values - int array of values
     */
    abstract protected void onAnimate(int... values);

    abstract protected void stopAnimation();

    /**
     * Called to reset values and positioning associated with
     * the spinner
     * @param offset - current offset prior to reset
     */
    abstract protected void onReset(int offset);

    /**
     * Retrieve the view associated with the Spinner
     * @return - the View associated with the Spinner
     */
    abstract public View getView();

    /**
     * Set the state of the refresh indicator
     * @param refreshing - boolean specifying the current state
     * @param updateUI - boolean specifying whether or not the UI
     *                   should be manipulated as part of this call
     */
    abstract public void setRefreshing(boolean refreshing, boolean updateUI);

    /**
     * Stop hook for the indicator; a subclass may leave it empty.
     */
    abstract public void stop();
}
