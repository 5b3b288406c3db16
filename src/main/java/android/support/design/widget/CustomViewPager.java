/*
 * Makes a view pager start horizontal swipes with half the usual touch slop and stop intercepting
 * once the pager itself has moved vertically in its window. Each intercept call writes the halved
 * slop into the pager's private slop field by reflection before the base class sees the event.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cs.glive.utils.LogUtils;

import java.lang.reflect.Field;

public class CustomViewPager extends android.support.v4.view.ViewPager {

    /**
     * Window Y of the pager at the last ACTION_DOWN, not the finger's Y.
     */
    int lastMotionY;
    private int touchSlop = -1;
    private boolean isBeingDragged;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchSlop < 0) {
            touchSlop = (int) (ViewConfiguration.get(getContext()).getScaledTouchSlop() * 0.5f);
            Log.d("CustomViewPager", "onInterceptTouchEvent: " + touchSlop);
        }
        try {
            // Written on every call; if the lookup or write fails, the stack trace is printed and
            // the base slop stays.
            Field field = ViewPager.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.set(this, touchSlop);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            LogUtils.d("CustomViewPager", "Intercept done!");
            isBeingDragged = false;
            return false;
        }

        // After a vertical shift is seen, moves are not intercepted until the gesture ends.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            LogUtils.d("CustomViewPager", "Intercept returning false!");
            return false;
        }

        int[] locations = new int[2];
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                getLocationInWindow(locations);
                final int touchY = locations[1];
                // E.g. slop 4 and the pager moving from window Y 300 to 294: the shift of 6 marks
                // the gesture as dragged.
                if (Math.abs(touchY - lastMotionY) > touchSlop) {
                    isBeingDragged = true;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // Remember the pager's vertical position in the window when the touch starts.
                getLocationInWindow(locations);
                lastMotionY = locations[1];
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);

    }
}
