/*
 * A LinearLayoutManager whose scrolling can be switched off: while scrollEnabled is false, both
 * canScroll checks report false, so the RecyclerView ignores scroll gestures in either direction.
 * It starts enabled.
 */
package com.cs.glive.app.shortvideo.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class SlideLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public SlideLinearLayoutManager(Context context) {
        super(context);
    }

    public SlideLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SlideLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling stays limited to the layout's orientation, since the parent's answer is
        // required as well.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

}
