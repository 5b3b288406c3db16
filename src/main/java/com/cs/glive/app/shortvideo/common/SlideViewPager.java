/*
 * A ViewPager that ignores swipes until setSlideAble(true) is called: while slideAble is false,
 * both touch handlers return false, so the pager neither intercepts child touches nor drags pages.
 */
package com.cs.glive.app.shortvideo.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {

    private boolean slideAble = false;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideAble(boolean flag) {
        slideAble = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit skips the parent handler entirely while disabled.
        return slideAble && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slideAble && super.onInterceptTouchEvent(ev);
    }

}
