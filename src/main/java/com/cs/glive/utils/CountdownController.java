/*
 * Drives one shared countdown shown in a TextView. When finished is set, startCountdown stores the
 * settings, then builds and starts a CountDownTimer. While a countdown is running, it only rebinds
 * the TextView and display settings, so the countdown carries on in the new view. Each tick writes
 * the prefix and the remaining seconds with the number in the highlight color. Finishing
 * re-enables the view, shows finishText and fires the listener once. The TextView is held weakly,
 * and the timer cancels itself once the view is gone.
 */
package com.cs.glive.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CountdownController {

    private WeakReference<TextView> textRef;
    private CountDownTimer timer;
    private int totalSeconds, intervalSeconds;
    private String prefix = "";
    private String finishText = "";
    /**
     * Starts true so the first startCountdown creates a timer. onTick sets it false and onFinish
     * sets it back to true.
     */
    private AtomicBoolean finished = new AtomicBoolean(true);
    private int highlightColor;
    private OnFinishListener finishListener;

    private CountdownController() {
    }

    public static CountdownController getInstance() {
        return ControllerHolder.instance;
    }

    private static class ControllerHolder {
        private static CountdownController instance = new CountdownController();
    }

    private void createTimer() {
        timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                finished.set(false);
                if (textRef.get() == null) {
                    this.cancel();
                    return;
                }
                // Adds 15 ms before integer division, so 59990 ms left shows 60 and 59000 ms shows
                // 59.
                int remainingSecond = (int) ((millisUntilFinished + 15) / 1000);
                SpannableString s = new SpannableString(prefix + remainingSecond);
                s.setSpan(new ForegroundColorSpan(highlightColor), prefix.length(), s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textRef.get().setText(s);
            }

            @Override
            public void onFinish() {
                finished.set(true);
                if (textRef.get() == null) {
                    this.cancel();
                    return;
                }
                textRef.get().setEnabled(true);
                textRef.get().setText(finishText);
                if (finishListener != null) {
                    finishListener.onFinished();
                    // Cleared after one call, so a listener fires for at most one finish and must
                    // be set again for the next.
                    finishListener = null;
                }
            }
        };
    }

    public void startCountdown(WeakReference<TextView> ref, String prefix, String finishText,
            String highlightColor, int totalSeconds, int intervalInSeconds, boolean enabled) {
        this.prefix = prefix;
        // A non-empty prefix gets a separating space. The highlight span starts after the prefix,
        // so only the number is colored.
        if (!this.prefix.isEmpty()) {
            this.prefix += " ";
        }
        this.finishText = finishText;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // ref.get() must be non-null below.
        this.highlightColor = Color.parseColor(highlightColor);

        ref.get().setEnabled(enabled);
        ref.get().setAllCaps(false);
        // While a countdown is running, the new totalSeconds and intervalInSeconds are ignored.
        // Only the TextView and the settings above change.
        if (finished.get()) {
            this.totalSeconds = totalSeconds;
            this.intervalSeconds = intervalInSeconds;
            this.textRef = ref;
            createTimer();
            timer.start();
        } else {
            this.textRef = ref;
        }
    }

    public void setFinishText(String text) {
        finishText = text;
    }

    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public void forceFinish() {
        if (timer != null) {
            // Calls onFinish directly, so the view, text and listener update at once, then cancels
            // the pending ticks.
            timer.onFinish();
            timer.cancel();
        }
    }

    public interface OnFinishListener {
        void onFinished();
    }
}
