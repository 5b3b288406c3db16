/*
 * Nested scroll view that lets a child receive ACTION_DOWN but intercepts the later events of a
 * gesture. It also absorbs IllegalArgumentException thrown during touch dispatch.
 */
package com.cs.glive.app.shortvideo.select;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VideoChooseView extends NestedScrollView {

    public VideoChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoChooseView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            break;
        }

        // If dispatch throws IllegalArgumentException, the trace is printed and the event is
        // reported as unhandled rather than crashing.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false only for the raw ACTION_DOWN value, so children see the press while moves
        // and ups go to this view.
        return ev.getAction() != MotionEvent.ACTION_DOWN;
    }
}
