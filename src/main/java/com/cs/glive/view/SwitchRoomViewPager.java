package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The vertical pager that switches rooms or videos. The screen forwards the touches to it, with
 * the point where the gesture began, so a swipe that began on the screen's own views still
 * moves the pages from that point.
 */
public class SwitchRoomViewPager extends VerticalViewPager {

    private float touchDownX;
    private float touchDownY;

    public SwitchRoomViewPager(Context context) {
        super(context);
    }

    public SwitchRoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchDownPoint(float x, float y) {
        touchDownX = x;
        touchDownY = y;
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ev.setLocation(touchDownX, touchDownY);
        }
        return super.onTouchEvent(ev);
    }
}
