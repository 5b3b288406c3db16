package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The app's Lottie view: a LottieAnimationView that can drop its animation and listeners when
 * the screen that shows it goes away.
 */
public class LiveLottieAnimationView extends LottieAnimationView {

    public LiveLottieAnimationView(Context context) {
        super(context);
    }

    public LiveLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void release() {
        cancelAnimation();
        removeAllAnimatorListeners();
        removeAllUpdateListeners();
        setImageDrawable(null);
    }
}
