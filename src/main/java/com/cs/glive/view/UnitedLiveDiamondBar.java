/*
 * Draws a two-colour bar whose split point shows a left total's share against a right total. Both
 * totals are printed at the ends, and a spark image sits at the split, or a mask and lock icon
 * when locked. setValues jumps straight to new totals. enqueue queues totals and plays them one
 * after another as animations of leftRatio: the ready flag allows only one animation at a time,
 * and each end callback starts the next. onMeasure stores the width that both onDraw and the
 * animation duration scale by.
 */
package com.cs.glive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.LinkedList;

public class UnitedLiveDiamondBar extends View {
    private Context context;
    /**
     * False while a queued animation runs. playNextStep clears it when starting and the end
     * listener sets it back.
     */
    private boolean ready;
    private Rect redBounds;
    private Rect blueBounds;
    private Drawable redBar;
    private Drawable blueBar;
    private Drawable lockIcon;
    private Drawable lockMask;
    private Paint textPaint;
    private Drawable sparkBar;
    private Rect sparkBounds;
    private Rect maskBounds;
    /**
     * Fraction of barWidth painted red. Every place that sets it also sets rightRatio to 1 −
     * leftRatio.
     */
    private float leftRatio;
    private float rightRatio;
    private int textBaseline;
    private String leftText;
    private String rightText;
    /**
     * Measured width in pixels; zero until the first measure.
     */
    private int barWidth;
    private ValueAnimator animator;
    private LinkedList<AnimationStep> pendingSteps;
    private boolean locked;

    public UnitedLiveDiamondBar(Context context) {
        this(context, null);
    }

    public UnitedLiveDiamondBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitedLiveDiamondBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initPaintsAndBounds();
        initState();
    }

    private void initPaintsAndBounds() {
        redBar = ContextCompat.getDrawable(context, R.drawable.united_live_red_bar);
        blueBar = ContextCompat.getDrawable(context, R.drawable.united_live_blue_bar);
        sparkBar = ContextCompat.getDrawable(context, R.drawable.pic_unite_pk_light);
        lockIcon = ContextCompat.getDrawable(context, R.drawable.ic_pk_lock);
        lockMask = ContextCompat.getDrawable(context, R.drawable.mask_pk_lock);

        redBounds = new Rect();
        blueBounds = new Rect();
        maskBounds = new Rect();
        sparkBounds = new Rect();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(ScreenUtil.dpToPx(14f));
        textPaint.setShadowLayer(2, 0, 2, 0x66000000);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // Centres the text vertically in a 40dp-tall area, since metrics.top is negative. For
        // example, with 120 px, top -40 and bottom 10, the result is (120 - 10 + 40) / 2 = 75.
        textBaseline = (ScreenUtil.dpToPx(40f) - metrics.bottom - metrics.top) / 2;
    }

    private void initState() {
        ready = true;
        pendingSteps = new LinkedList<AnimationStep>();
        leftText = "0";
        rightText = "0";
        leftRatio = 0.5f;
        rightRatio = 0.5f;
        locked = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setValues(long leftValue, long rightValue) {
        if (animator != null) {
            animator.cancel();
        }
        if (pendingSteps != null) {
            pendingSteps.clear();
        }

        leftText = String.valueOf(leftValue);
        rightText = String.valueOf(rightValue);

        // Both zero would divide 0 by 0, so an even split is used instead.
        if (leftValue == 0 && rightValue == 0) {
            leftRatio = 0.5f;
            rightRatio = 0.5f;
        } else {
            // Multiplying by 1f forces float division. The clamp keeps each side at least 8%: 1
            // against 99 gives 0.01, which is raised to 0.08, leaving 0.92 on the right.
            leftRatio = (leftValue * 1f) / (leftValue * 1f + rightValue * 1f);
            if (leftRatio < 0.08f) {
                leftRatio = 0.08f;
            }
            if (leftRatio > 0.92f) {
                leftRatio = 0.92f;
            }
            rightRatio = 1f - leftRatio;
        }

        invalidate();
    }

    /**
     * Starts the step at once if nothing is animating. Otherwise the running animation's end
     * listener picks it up from the queue.
     */
    public void enqueue(long leftValue, long rightValue) {
        AnimationStep step = createStep(leftValue, rightValue);
        pendingSteps.add(step);
        playNextStep();
    }

    private void playNextStep() {
        // While an animation runs this returns early, and its end callback calls back in here.
        if (!ready) {
            return;
        }

        final AnimationStep step = pendingSteps.poll();
        if (step == null) {
            return;
        }

        // The labels jump to the new totals at once, while only the split moves gradually.
        leftText = String.valueOf(step.getLeftValue());
        rightText = String.valueOf(step.getRightValue());
        ready = false;

        // Animates from the current ratio, which may be left where an earlier step ended, to the
        // step's clamped target.
        animator = ValueAnimator.ofFloat(leftRatio, step.getLeftRatio());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftRatio = (Float) animation.getAnimatedValue();
                rightRatio = 1f - leftRatio;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Writes the exact target ratios, then reopens the gate and plays any step still
                // queued.
                leftRatio = step.getLeftRatio();
                rightRatio = step.getRightRatio();
                ready = true;
                playNextStep();
            }
        });

        // Allows about 200 ms per 100 px of travel: moving 0.5 of a 1000 px bar takes 0.5 × 1000 /
        // 100 × 200 = 1000 ms. A zero width, or a result truncated to 0, falls back to 100 ms.
        long duration = (long) (Math.abs(leftRatio - step.getLeftRatio())
                * barWidth / 100f * 200);
        if (duration <= 0) {
            duration = 100;
        }
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        LogUtils.logInfo("UnitedLiveDiamondBar", "duration:" + duration);
    }

    private AnimationStep createStep(long leftValue, long rightValue) {
        float leftRatio;
        float rightRatio;
        if (leftValue == 0 && rightValue == 0) {
            leftRatio = 0.5f;
            rightRatio = 0.5f;
        } else {
            leftRatio = (leftValue * 1f) / (leftValue * 1f + rightValue * 1f);
            if (leftRatio < 0.08f) {
                leftRatio = 0.08f;
            }
            if (leftRatio > 0.92f) {
                leftRatio = 0.92f;
            }
            rightRatio = 1f - leftRatio;
        }
        return new AnimationStep(leftRatio, rightRatio, leftValue, rightValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stored for onDraw and the duration formula.
        barWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour bars fill a band from 12dp to 28dp inside a 40dp-tall drawing area. Red runs
        // from the left edge to the split, and blue from the split to the right edge.
        redBounds.set(
                0, ScreenUtil.dpToPx(12f),
                (int) (leftRatio * barWidth), ScreenUtil.dpToPx(28f)
        );
        redBar.setBounds(redBounds);
        redBar.draw(canvas);

        blueBounds.set(
                (int) (leftRatio * barWidth), ScreenUtil.dpToPx(12f),
                barWidth, ScreenUtil.dpToPx(28f)
        );
        blueBar.setBounds(blueBounds);
        blueBar.draw(canvas);

        // The labels sit 8dp in from each end. The right label is measured so that its end lands
        // 8dp from the right edge.
        canvas.drawText(leftText,
                ScreenUtil.dpToPx(8f), textBaseline, textPaint
        );
        canvas.drawText(rightText,
                barWidth - ScreenUtil.dpToPx(8f) - textPaint.measureText(rightText),
                textBaseline, textPaint
        );

        // The spark or lock icon starts 10dp left of the split, spans the full 40dp height, and
        // uses the spark image's intrinsic width.
        sparkBounds.set(
                (int) (leftRatio * barWidth) - ScreenUtil.dpToPx(10f),
                0,
                (int) (leftRatio * barWidth) - ScreenUtil.dpToPx(10f)
                        + sparkBar.getIntrinsicWidth(),
                ScreenUtil.dpToPx(40f));
        // When locked, the mask covers the whole band and the lock icon replaces the spark in the
        // same bounds.
        if (locked) {
            maskBounds.set(0, ScreenUtil.dpToPx(12f), barWidth, ScreenUtil.dpToPx(28f));
            lockMask.setBounds(maskBounds);
            lockMask.draw(canvas);
            lockIcon.setBounds(sparkBounds);
            lockIcon.draw(canvas);
        } else {
            sparkBar.setBounds(sparkBounds);
            sparkBar.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Holds one queued animation's target: the clamped ratios plus the raw totals to print.
     */
    private class AnimationStep {

        private float ratioLeft;
        private float ratioRight;
        private long leftValue;
        private long rightValue;

        public AnimationStep(float leftRatio, float rightRatio,
                             long leftValue, long rightValue) {
            ratioLeft = leftRatio;
            ratioRight = rightRatio;
            this.leftValue = leftValue;
            this.rightValue = rightValue;
        }

        public long getLeftValue() {
            return leftValue;
        }

        public long getRightValue() {
            return rightValue;
        }

        public float getLeftRatio() {
            return ratioLeft;
        }

        public float getRightRatio() {
            return ratioRight;
        }
    }

    /**
     * Repeat calls return early without another redraw.
     */
    public void lock() {
        if (locked) {
            return;
        }

        locked = true;
        invalidate();
    }

    /**
     * Only clears the flag; the spark is drawn again at the next redraw.
     */
    public void unlock() {
        locked = false;
    }
}
