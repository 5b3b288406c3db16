/*
 * Round record button that reports a tap as a click and a hold as a long press. A Runnable posted
 * on touch-down with the system long-press timeout marks the start of a hold. If the finger lifts
 * before it runs, the Runnable is removed and the touch counts as a click. The timerRunning flag
 * picks what onDraw shows: a square while recording, otherwise a circle.
 */
package com.cs.glive.app.shortvideo.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The round record button. A tap is a click; holding it records while held: the long-press
 * callback runs when the hold starts and again when it ends. While it records it shows a square.
 */
public class CircleRecordButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LongPressCallback longPressCallback;
    /**
     * True from the moment the delayed Runnable runs until the finger lifts or stopLongPress is
     * called.
     */
    private boolean longPressing;
    /**
     * Drives onDraw. Clicks toggle it, and a hold sets it at the start and clears it at the end.
     */
    private boolean timerRunning;

    public interface LongPressCallback {
        void onLongPress();
    }

    /**
     * Runs only if no up or cancel event removed it within the timeout. It calls the callback for
     * the start of the hold.
     */
    private final Runnable longPressStart = new Runnable() {
        @Override
        public void run() {
            longPressing = true;
            timerRunning = true;
            invalidate();
            if (longPressCallback != null) {
                longPressCallback.onLongPress();
            }
        }
    };

    public CircleRecordButton(Context context) {
        this(context, null);
    }

    public CircleRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF3B5C);
        setClickable(true);
    }

    public void setLongPressCallback(LongPressCallback callback) {
        longPressCallback = callback;
    }

    public boolean isLongPressing() {
        return longPressing;
    }

    /** Ends a hold without telling the callback, as when the screen is left. */
    public void stopLongPress() {
        removeCallbacks(longPressStart);
        longPressing = false;
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public void reset() {
        timerRunning = false;
        invalidate();
    }

    /** Records as a tap does, e.g. when a countdown ends. */
    public void triggerRecord() {
        performClick();
    }

    @Override
    public boolean performClick() {
        // A click flips the state, so the first tap starts recording and the next one stops it.
        timerRunning = !timerRunning;
        invalidate();
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here is what makes the view receive the later up and cancel
                // events of this gesture.
                postDelayed(longPressStart, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                // Cancels a pending hold, so a quick lift never calls the long-press callback.
                removeCallbacks(longPressStart);
                // A lift after the hold started ends it and calls the same callback a second time.
                // Otherwise the lift is a tap.
                if (longPressing) {
                    longPressing = false;
                    timerRunning = false;
                    invalidate();
                    if (longPressCallback != null) {
                        longPressCallback.onLongPress();
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only the pending hold and the longPressing flag are cleared, and the callback is
                // not told.
                stopLongPress();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side. For example, a 100 by 80 view gives cx 50, cy 40
        // and r 40, so the square runs from 30 to 70 across and 20 to 60 down.
        float r = Math.min(cx, cy);
        if (timerRunning) {
            canvas.drawRect(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
