/*
 * Places a CircleRecordButton alone in a bare Robolectric activity and sends it synthetic touch
 * events. The paused main looper is advanced to cross the long-press timeout. Each test then
 * checks the long-press callback count, the click count and the button's isLongPressing and
 * isTimerRunning state.
 */
package com.cs.glive.app.shortvideo.record.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs under a plain Application instead of the one the app's manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleRecordButtonTest {
    /**
     * One-element arrays let the lambdas in button() count calls; JUnit builds a new instance per
     * test, so both start at zero.
     */
    private final int[] longPresses = new int[1];
    private final int[] clicks = new int[1];

    private CircleRecordButton button() {
        // Each call builds and resumes a fresh activity to host the button.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleRecordButton button = new CircleRecordButton(activity);
        activity.setContentView(button);
        button.setLongPressCallback(() -> longPresses[0]++);
        button.setOnClickListener(v -> clicks[0]++);
        return button;
    }

    private static void touch(CircleRecordButton button, int action) {
        long now = SystemClock.uptimeMillis();
        // Each event is a new single-pointer event at (10, 10), inside the button, with its down
        // time and event time both set to now.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void holdingRecordsWhileHeldAndATapIsAClick() {
        CircleRecordButton button = button();
        touch(button, MotionEvent.ACTION_DOWN);
        // Idling the looper 10 ms past the long-press timeout lets the pending long-press task run
        // while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        assertTrue(button.isLongPressing());
        assertTrue(button.isTimerRunning());
        touch(button, MotionEvent.ACTION_UP);
        // After one hold and its release, the callback has run twice in total, and no click is
        // reported.
        assertEquals(2, longPresses[0]);
        assertFalse(button.isLongPressing());
        assertFalse(button.isTimerRunning());
        assertEquals(0, clicks[0]);

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // A second on the looper is well past any long-press timeout, so a late long press would
        // show in the count below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, clicks[0]);
        assertEquals(2, longPresses[0]);
        // After a tap, the timer is expected to be running again.
        assertTrue(button.isTimerRunning());
    }

    @Test
    public void aDisabledButtonIgnoresTouches() {
        CircleRecordButton button = button();
        // A disabled button gets no click and does not start its timer.
        button.setEnabled(false);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(0, clicks[0]);
        assertFalse(button.isTimerRunning());
    }
}
