/*
 * Shows a pop-up combo button after a quick gift. show() resets the count to 1, scales the button
 * in and starts a 3.1 s countdown. Each tap while it is showing restarts the countdown, plays a
 * bump, raises the count and reports it through ComboListener. When the countdown ends or
 * hideCombo is called, the button scales out, and finishCombo hides it, stops the timer and
 * reports onComboFinished. The showing flag links these steps: taps before show() or after hiding
 * starts are ignored, and a second hide request does nothing.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;

public class QuickGiftComboView extends LinearLayout implements View.OnClickListener {

    private ImageView comboTextView;

    private GiftInfo giftInfo;
    private String comboId;
    /**
     * Set to 1 by show() and raised by one for each accepted tap.
     */
    private int comboCount;

    private ViewGroup comboLayout;

    private AnimatorSet hideAnimator, showAnimator;
    private TextView countDownText;
    /**
     * True from showComboAnimation until playHideAnimation begins.
     */
    private boolean showing;
    private ComboListener listener;

    public QuickGiftComboView(Context context) {
        this(context, null);
    }

    public QuickGiftComboView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickGiftComboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs for 3100 ms with 100 ms ticks. Each tick shows the remaining tenths of a second by
     * integer division, so 2950 ms left shows "29". One instance is reused: start() runs it again
     * from the full 3100 ms, and onFinish plays the hide.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3100, 100) {

        @Override
        public void onTick(long millisUntilFinished) {
            countDownText.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            playHideAnimation();
        }
    };

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_quick_gift_combo, this);
        comboTextView = (ImageView) findViewById(R.id.iv_combo_text);

        comboLayout = (ViewGroup) findViewById(R.id.layout_combo);

        countDownText = (TextView) findViewById(R.id.tv_count_down);

        comboLayout.setOnClickListener(this);
    }

    public void setQuickComboListener(ComboListener listener) {
        this.listener = listener;
    }

    public void show(GiftInfo giftInfo, String comboId) {
        this.giftInfo = giftInfo;
        this.comboId = comboId;
        comboCount = 1;
        // Stops any running countdown before it is started again below.
        cancelAnimations();
        
        showComboAnimation();
        setVisibility(VISIBLE);

        countDownTimer.start();
    }

    /**
     * Puts the combo text's pivot at its bottom centre so it scales from there, and skips this
     * while the view has no size. It is called only when an animator is first built, so a zero
     * size at that moment leaves the default pivot.
     */
    private void updatePivot() {
        int width = comboTextView.getWidth();
        int height = comboTextView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        comboTextView.setPivotX(width / 2);
        comboTextView.setPivotY(height);
    }

    /**
     * Scales both the layout and its text from 0 to 1 in 100 ms. The set is built once and
     * replayed, even though its variables are named alphaAnim and translateYAnim.
     */
    private void showComboAnimation() {
        showing = true;
        if (showAnimator == null) {
            updatePivot();
            showAnimator = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(comboLayout, "scaleX", 0f, 1f);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(comboLayout, "scaleY", 0f, 1f);
            ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(comboTextView, "scaleX", 0f, 1f);
            ObjectAnimator translateYAnim2 = ObjectAnimator.ofFloat(comboTextView, "scaleY", 0f, 1f);
            showAnimator.setDuration(100);
            showAnimator.playTogether(alphaAnim, translateYAnim, alphaAnim2, translateYAnim2);
        }
        showAnimator.start();
    }

    private void playHideAnimation() {
        // The countdown finish and hideCombo can both reach this point; only the first call made
        // while showing runs the hide.
        if (!showing) {
            return;
        }
        showing = false;
        if (hideAnimator == null) {
            updatePivot();
            hideAnimator = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(comboLayout, "scaleX", 1f, 0f);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(comboLayout, "scaleY", 1f, 0f);
            ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(comboTextView, "scaleX", 1f, 0f);
            ObjectAnimator translateYAnim2 = ObjectAnimator.ofFloat(comboTextView, "scaleY", 1f, 0f);
            hideAnimator.setDuration(100);
            hideAnimator.playTogether(alphaAnim, translateYAnim, alphaAnim2, translateYAnim2);
            // finishCombo runs only when the animation ends; a cancel does not trigger it.
            hideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    finishCombo();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
        }

        hideAnimator.start();
    }

    public void hideCombo(){
    	playHideAnimation();
    }
    
    /**
     * Stops the countdown so callers can start it again from 3100 ms.
     */
    private void cancelAnimations(){
        comboLayout.clearAnimation();
        comboTextView.clearAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    
    private AnimatorSet bumpAnim;
    private void onComboTap() {
        // Taps count only while showing, so a tap during the scale-out is ignored.
        if (!showing) {
            return;
        }
        cancelAnimations();
        // The restart gives another full 3.1 s after each tap.
        countDownTimer.start();

        if (bumpAnim == null) {
            bumpAnim = new AnimatorSet();
            // Bounces the layout's scale through 1, 1.25, 0.85, 1.1, 0.95 and back to 1 over 400
            // ms, decelerating.
            ObjectAnimator bumpAnim1 = ObjectAnimator.ofFloat(comboLayout, "scaleX", 1, 1.25f, .85f, 1.1f, .95f, 1);
            ObjectAnimator bumpAnim2 = ObjectAnimator.ofFloat(comboLayout, "scaleY", 1, 1.25f, .85f, 1.1f, .95f, 1);
            bumpAnim.setDuration(400);
            bumpAnim.setInterpolator(new DecelerateInterpolator());
            bumpAnim.playTogether(bumpAnim1, bumpAnim2);
        }

        bumpAnim.start();

        // The first tap after show() reports 2, since show() sets the count to 1.
        comboCount += 1;
        if (listener != null) {
            listener.onComboIncreased(giftInfo, comboId, comboCount);
        }
    }

    /**
     * Hides the view, stops the timer and tells the listener; the showing flag is not changed
     * here.
     */
    public void finishCombo(){
    	setVisibility(GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (listener != null) {
            listener.onComboFinished();
        }
    }



    @Override
    public void onClick(View v) {
        // isShown is true only when this view and all its ancestors are visible and attached to a
        // window.
        if (v.getId() == R.id.layout_combo && isShown()) {
            onComboTap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so onFinish cannot run the hide on a detached view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }


    /**
     * onComboIncreased receives the running count along with the gift and combo id passed to
     * show(); onComboFinished follows each finishCombo.
     */
    public interface ComboListener {
        void onComboIncreased(GiftInfo giftInfo, String comboId, int comboCount);

        void onComboFinished();
    }

}
