/*
 * Plays a Lottie countdown that starts from a chosen second. The view fades in over 500 ms, then
 * runs the remaining part of countdown_lottie.json while it stays fully visible for countDown
 * seconds, then fades out over 500 ms. The caller's listener is attached to the whole sequence.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CountdownLottieView extends LiveLottieAnimationView {

    public CountdownLottieView(Context context) {
        this(context, null);
    }

    public CountdownLottieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAnimation("countdown_lottie.json");
    }

    /**
     * Valid countdowns run from 1 to 10 seconds; the progress mapping below splits the animation
     * into ten equal steps.
     */
    private static int countdownStart = 10;
    private static int countdownEnd = 1;

    public void playCountdown(int countDown, Animator.AnimatorListener animatorListener) {
        // A value outside 1 to 10 returns without starting anything, so the listener is never
        // called for it.
        if (countDown < countdownEnd || countDown > countdownStart) {
            return;
        }
        // Progress skips the seconds already passed: a countDown of 4 gives (10 - 4) / 10 = 0.6,
        // so playback runs from 0.6 to 1.
        final float progress = (countdownStart - countDown) / (float) countdownStart;
        setProgress(progress);
        ObjectAnimator alphaStart = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(500);

        // An alpha animator from 1 to 1 changes nothing visible; it serves as a timer of countDown
        // seconds, and the Lottie playback starts when it begins.
        ObjectAnimator alphaReal  = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 1f).setDuration(countDown * 1000L);
        alphaReal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setMinAndMaxProgress(progress, 1f);
                playAnimation();
            }
        });
        ObjectAnimator alphaEnd   = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).setDuration(500);
        AnimatorSet    animatorSet = new AnimatorSet();
        animatorSet.playSequentially(alphaStart, alphaReal, alphaEnd);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

}
