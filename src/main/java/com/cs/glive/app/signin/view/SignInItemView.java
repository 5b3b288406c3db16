/*
 * Shows one day card in a sign-in row. The card is an inflated layout plus three optional XML
 * attributes: reward image, background and day number. The constructor reads these attributes and
 * applyContent puts them on the child views. Callers then switch the card between states:
 * setActive highlights it and starts a light spinning behind it, setSignInDone shows a check and
 * dims the reward, and resetDone undoes the dimming. stopAnimation ends the spin, which otherwise
 * repeats without end.
 */
package com.cs.glive.app.signin.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;

public class SignInItemView extends RelativeLayout {

    private static final String TAG = SignInItemView.class.getSimpleName();

    /**
     * Kept for the drawable lookups made after construction.
     */
    private Context context;
    private ImageView edgeImage;
    private ImageView lightImage;
    private ImageView rewardImage;
    private ImageView doneImage;
    private TextView rewardText;
    private View backgroundView;
    /**
     * setActive creates a new one on each call; it stays null until then, which stopAnimation
     * checks.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * For this field and the next two, 0 means the attribute was absent.
     */
    private int rewardImageRes;
    private int rewardBackgroundRes;
    private int dayNumber;

    public SignInItemView(Context context) {
        this(context, null);
    }

    public SignInItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_sign_in, this, true);
        this.context = context;
        edgeImage = (ImageView) findViewById(R.id.sign_in_edge);
        lightImage = (ImageView) findViewById(R.id.sign_in_light);
        rewardImage = (ImageView) findViewById(R.id.sign_in_reward_img);
        doneImage = (ImageView) findViewById(R.id.sign_in_done);
        rewardText = (TextView) findViewById(R.id.sign_in_reward_text);
        backgroundView = findViewById(R.id.sign_in_bg);

        // Each lookup defaults to 0, which applyContent reads as not set.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SignInItemView, 0, 0);
        rewardImageRes = ta.getResourceId(R.styleable.SignInItemView_reward_img, 0);
        rewardBackgroundRes = ta.getResourceId(R.styleable.SignInItemView_reward_background, 0);
        dayNumber = ta.getInt(R.styleable.SignInItemView_day_number, 0);
        // Recycling must come after the last read from the array.
        ta.recycle();

        applyContent();
    }

    private void applyContent() {
        if (rewardImageRes != 0) {
            rewardImage.setImageResource(rewardImageRes);
        }
        // A day number of 0 leaves whatever text the layout defines.
        if (dayNumber != 0) {
            TextView dayText = (TextView) findViewById(R.id.sign_in_text);
            dayText.setText(dayNumber + "");
        }
        if (rewardBackgroundRes != 0) {
            backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(context, rewardBackgroundRes));
        } else {
            // Cards without reward_background get card_checkin as their background.
            backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.card_checkin));
        }
    }

    /**
     * True adds the edge frame over the current background; false swaps the background for
     * bg_my_sign_today instead. Both cases show the light and start it spinning.
     */
    public void setActive(boolean isCurrentDay) {
        if (isCurrentDay) {
            edgeImage.setVisibility(VISIBLE);
        } else {
            backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_my_sign_today));
        }
        lightImage.setVisibility(VISIBLE);
        startRotateAnimation();
    }

    private void startRotateAnimation() {
        // One full turn every 9 seconds at constant speed, repeating until stopAnimation cancels
        // it.
        rotateAnimator = ObjectAnimator.ofFloat(lightImage, "rotation", 0F, 359F);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimator.setInterpolator(lin);
        rotateAnimator.setDuration(9000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * Dims the reward image and text to 20% opacity. Only the current day also gets the
     * card_checkin_passed background, and resetDone restores visibility and opacity but not that
     * background.
     */
    public void setSignInDone(boolean isCurrentDay) {
        doneImage.setVisibility(VISIBLE);
        rewardImage.setAlpha(0.2f);
        rewardText.setAlpha(0.2f);
        if (isCurrentDay) {
            backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.card_checkin_passed));
        }
    }

    public void setRewardBackground(int rewardBackgroundRes) {
        // The check is on the field read from XML, not on the argument, so a card inflated without
        // reward_background ignores this call.
        if (this.rewardBackgroundRes != 0) {
            backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(context, rewardBackgroundRes));
        }
    }

    public void setRewardImg(String imgUrl) {
        // URL images go through ImageLoader; the int overload below sets a packaged resource
        // directly.
        ImageLoader.loadImage(context, imgUrl, rewardImage);
    }

    public void setRewardImg(int rewardResId) {
        rewardImage.setImageResource(rewardResId);
    }

    public void setRewardText(String text) {
        rewardText.setText(text);
    }

    public void resetDone() {
        doneImage.setVisibility(GONE);
        rewardImage.setAlpha(1f);
        rewardText.setAlpha(1f);
    }

    public void stopAnimation() {
        // Cancels only a running animator, but hides the light even when no animation was ever
        // started.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (lightImage != null) {
            lightImage.setVisibility(GONE);
        }
    }
}
