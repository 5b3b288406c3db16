/*
 * Shows a gift combo button with a 3.1 s countdown after a gift is chosen. Each tap while it is
 * shown restarts the countdown, plays a bounce, raises the combo count and reports the gift name
 * and new count to the listener. When the countdown runs out, the view scales out, hides itself
 * and notifies the listener.
 */
package com.cs.glive.app.live.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class GiftComboView extends LinearLayout implements View.OnClickListener {
    private ComboListener comboListener;
    /**
     * Starts at 1 in showCombo, since the first gift counts as the first combo.
     */
    private int comboCount;
    private String giftName;
    private TextView countText;
    /**
     * Makes the background switch happen only once per countdown. resetCombo clears it.
     */
    private boolean lowTimeWarned;
    private ViewGroup comboLayout;
    private AnimatorSet bounceAnimator;
    private ScaleAnimation scaleInAnimation;
    private ScaleAnimation scaleOutAnimation;

    /**
     * Ticks every 100 ms and shows the time left in tenths of a second, so 2950 ms left shows
     * "29". At 2000 ms or less, the background changes once.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3100, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            countText.setText(String.valueOf(millisUntilFinished / 100));
            if (!lowTimeWarned && millisUntilFinished <= 2000) {
                lowTimeWarned = true;
                comboLayout.setBackgroundResource(R.drawable.btn_combo_gift_2);
            }
        }

        @Override
        public void onFinish() {
            // The scale-out starts first, then hideCombo sets the view GONE and notifies the
            // listener.
            startAnimation(scaleOutAnimation);
            hideCombo();
        }
    };

    public GiftComboView(Context context) {
        this(context, null);
    }

    public GiftComboView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftComboView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComboViews(context);
    }

    public interface ComboListener {
        void onComboIncreased(String giftName, int comboCount);

        void onComboHidden();
    }

    private void initComboViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_combo, this);
        comboLayout = (ViewGroup) findViewById(R.id.layout_combo);
        countText = (TextView) findViewById(R.id.tv_count_down);
        comboLayout.setOnClickListener(this);

        bounceAnimator = new AnimatorSet();
        // Pivots at 1f relative to self, the bottom-right corner, so the button grows from and
        // shrinks toward that corner over 100 ms.
        scaleInAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        scaleInAnimation.setDuration(100);

        scaleOutAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        scaleOutAnimation.setDuration(100);

        // The scale overshoots and settles, 1 to 1.25 to 0.85 to 1.1 to 0.95 to 1, in 400 ms on
        // both axes.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(comboLayout, "scaleX", 1.0f, 1.25f, 0.85f, 1.1f, 0.95f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(comboLayout, "scaleY", 1.0f, 1.25f, 0.85f, 1.1f, 0.95f, 1.0f);
        bounceAnimator.setDuration(400);
        bounceAnimator.setInterpolator(new DecelerateInterpolator());
        bounceAnimator.playTogether(scaleXAnimator, scaleYAnimator);
    }

    public void setComboListener(ComboListener comboListener) {
        this.comboListener = comboListener;
    }

    public void showCombo(String giftName) {
        this.giftName = giftName;
        comboCount = 1;
        // Cancelling any running countdown first makes a new gift start a fresh 3.1 s round.
        resetCombo();
        startAnimation(scaleInAnimation);
        setVisibility(VISIBLE);
        countDownTimer.start();
    }

    private void resetCombo() {
        lowTimeWarned = false;
        comboLayout.setBackgroundResource(R.drawable.btn_combo_gift_1);
        comboLayout.clearAnimation();
        clearAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void increaseCombo() {
        // Each tap cancels the countdown and restarts it from 3.1 s. The count goes up before the
        // listener is called, so the first tap after showCombo reports 2.
        resetCombo();
        countDownTimer.start();
        bounceAnimator.start();
        comboCount++;
        if (comboListener != null) {
            comboListener.onComboIncreased(giftName, comboCount);
        }
    }

    public void hideCombo() {
        setVisibility(GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The listener is called on every call, even when the view was already hidden.
        if (comboListener != null) {
            comboListener.onComboHidden();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_combo:
                // Taps are ignored unless the view and all its ancestors are visible and it is
                // attached to a window.
                if (isShown()) {
                    increaseCombo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the countdown so it cannot tick or hide the view after detaching.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
