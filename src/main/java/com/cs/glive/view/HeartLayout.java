/*
 * Spawns floating like icons. addHeart and addRandomHeart build a HeartView and hand it, together
 * with this layout, to a HeartAnimatorBase. The animator is created on the first heart from the
 * styled attributes plus geometry from the heart bitmap and the measured width, so the first heart
 * should come after measurement. addRandomHeart picks from a heart set or an emoji set with
 * roughly even odds.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.view.anim.HeartAnimator;
import com.cs.glive.view.anim.HeartAnimatorBase;

import java.util.Random;

/**
 * Live heart view
 */
public class HeartLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Ascending all-nines thresholds ending at Integer.MAX_VALUE.
     */
    static final int[] COUNT_LIMITS = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};

    private Bitmap heartBitmap;
    private int bitmapWidth, bitmapHeight;
    // startX
    private int xOffset;

    private int measuredWidth, measuredHeight;

    private HeartAnimatorBase animator;
    private AttributeSet attrs = null;
    private int style = 0;
    private boolean started = false;
    private Random random = new Random();
    private int[] heartIcons = {R.drawable.pic_like_heart1, R.drawable.pic_like_heart2, R.drawable.pic_like_heart3, R.drawable.pic_like_heart4, R.drawable.pic_like_heart5};
    private int[] emojiIcons = {R.drawable.pic_like_monkey, R.drawable.pic_like_balloon, R.drawable.pic_like_diamond, R.drawable.pic_like_flower, R.drawable.pic_like_fire,
            R.drawable.pic_like_flag, R.drawable.pic_like_loveu, R.drawable.pic_like_lollipop, R.drawable.pic_like_melody, R.drawable.pic_like_sugar};
    private int maxY;
    private int currentY;

    private Random jitter = new Random();
    private HeartLayoutListener listener;

    public interface HeartLayoutListener {

    }

    public HeartLayout(Context context) {
        super(context);
        loadBitmap(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        loadBitmap(context);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.style = defStyleAttr;
        loadBitmap(context);
    }

    public void setOnHearLayoutListener(HeartLayoutListener heartLayoutListener) {
        this.listener = heartLayoutListener;
    }

    /**
     * Decodes the first heart image only to read its size, then recycles it. The start x is 20 dp
     * plus half the bitmap width, and the starting y is the bitmap height.
     */
    @SuppressWarnings("ResourceAsColor")
    private void loadBitmap(Context context) {
        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_like_heart1);
        bitmapWidth = heartBitmap.getWidth();
        bitmapHeight = heartBitmap.getHeight();
        xOffset = dpToPx(getContext(), 20f) + bitmapWidth / 2;
        currentY = bitmapHeight;
        heartBitmap.recycle();
    }

    /**
     * Uses scaledDensity, so the result also follows the font-scale setting; adding 0.5 rounds.
     * Example: 20 dp at 3.0 gives 60.5, which becomes 60.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Runs once, from the first addHeart. currentY moves 10 px toward 0 when it is in [0, maxY]
     * and 10 px up when it is in [-maxY, 0); otherwise it resets to maxY. Example: bitmap height
     * 40 and maxY 80 give 30.
     */
    private void initAnimator(AttributeSet attrs, int defStyle) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout, defStyle, 0);
        if (currentY <= maxY && currentY >= 0) {
            currentY -= 10;
        } else if (currentY >= -maxY && currentY <= 0) {
            currentY += 10;
        } else {
            currentY = maxY;
        }
        animator = new HeartAnimator(HeartAnimatorBase.Builder.fromAttributes(a, maxY,
                xOffset, currentY, bitmapHeight, bitmapWidth));
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
        // maxY is half the width minus half the bitmap height, e.g. width 200 and bitmap height 40
        // give 80.
        this.maxY = measuredWidth / 2 - bitmapHeight / 2;
    }

    /** * Getter and Setter ** */

    @SuppressWarnings("unused")
    public HeartAnimatorBase getAnimator() {
        return animator;
    }

    /**
     * Removes current hearts before switching animators.
     */
    public void setAnimator(HeartAnimatorBase animator) {
        clearAnimation();
        this.animator = animator;
    }

    /**
     * Clears each child's animation and then removes all children; the layout's own animation is
     * left alone because super is not called.
     */
    @Override
    public void clearAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    public void addRandomHeart() {
        double random = Math.random();
        // Math.random is in [0, 1), so this branch covers [0, 0.5], slightly over half.
        if (random >= 0.0 && random <= 0.5) {
            addHeart(heartIcons[this.random.nextInt(heartIcons.length)]);
        } else {
            addHeart(emojiIcons[this.random.nextInt(emojiIcons.length)]);
        }
    }

    public void addHeart(int src) {
        HeartView heartView = new HeartView(getContext());
        heartView.setDrawable(src);

        // Built here rather than in a constructor because it needs maxY from onMeasure.
        if (!started) {
            initAnimator(attrs, style);
            started = true;
        }

        animator.animate(heartView, this);
    }

    @Override
    public void onClick(View v) {
    }
}
