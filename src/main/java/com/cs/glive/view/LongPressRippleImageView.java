/*
 * Repeats clicks while the view is held: a long press starts a main-thread handler loop that calls
 * performClick every delayTime milliseconds until the finger lifts, the gesture is cancelled or
 * the view is disabled.
 */
package com.cs.glive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cs.glive.view.effect.RippleImageView;

public class LongPressRippleImageView extends RippleImageView {

    /**
     * Interval between repeated clicks in milliseconds; the default of 30 gives about 33 clicks
     * per second.
     */
    private long delayTime = 30L;
    private boolean released = false;
    /**
     * Each message clicks and then schedules the next, so the loop stops only when released or
     * disabled is seen as a message is delivered.
     */
    private Handler repeatHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!released && isEnabled()) {
                performClick();
                repeatHandler.sendEmptyMessageDelayed(0, delayTime);
            }
        }
    };

    public LongPressRippleImageView(Context context) {
        this(context, null);
    }

    public LongPressRippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                released = false;
                repeatHandler.sendEmptyMessage(0);
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // continues.
                return false;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener only records the release and returns false, so the touch still
                // reaches the view's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    released = true;
                }
                return false;
            }
        });
    }

    public void setDelayTime(long time) {
        this.delayTime = time;
    }
}
