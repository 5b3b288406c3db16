/*
 * Drives a pull-to-refresh indicator for SwipeRefreshLayout. It is one 72dp ImageView centred at
 * the top that follows the drag, switches between two drawables around the trigger distance, and
 * moves the layout's target view down with it. onPull maps the finger offset to a position with an
 * elastic extra term. onRelease either hands over to the layout's refreshing path or animates
 * back. Two animators share the offset fields: returnAnimator slides the spinner back,
 * settleAnimator moves it to the refresh position, and each cancels the other before it starts.
 * When settling ends while the layout is refreshing, endListener starts the frame animation and
 * notifies the layout.
 */
package com.cs.glive.view.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.anim.Interpolators;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class LiveSpinner extends SpinnerBase {
    private ImageView imageView;

    private float spinnerSize;

    /**
     * Base position for pull and return maths; in this class it is only ever set to 0, on the
     * first measure.
     */
    protected int currentOffset;
    /**
     * Last position given to moveSpinner; the return and settle animations start from here.
     */
    private int lastOffset;
    /**
     * Start point of the running animation; updateOffset and the settle update listener
     * interpolate away from it.
     */
    protected int targetOffset;
    private int spinnerWidth;
    private int spinnerHeight;

    private final ValueAnimator returnAnimator;
    private ValueAnimator settleAnimator;
    private final Interpolator interpolator;

    private boolean measured = false;

    public LiveSpinner(SwipeRefreshLayout layout) {
        super(layout);

        imageView = new ImageView(layout.getContext());
        spinnerSize = ScreenUtil.dpToPx(72.0F);

        // The trigger distance equals the image height by default, so a release counts as a
        // refresh once the drag passes one spinner height.
        triggerOffset = spinnerSize;
        spinnerWidth = (int) spinnerSize;
        spinnerHeight = (int) spinnerSize;

        returnAnimator = ValueAnimator.ofFloat(0, 1);

        interpolator = Interpolators.create(5, 0);
    }

    @Override
    public void onMeasure(int width, int height) {
        imageView.measure(
                View.MeasureSpec.makeMeasureSpec(spinnerHeight, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(spinnerWidth, View.MeasureSpec.EXACTLY));

        // Offsets are reset only on the first measure, so a later re-measure does not make the
        // spinner jump.
        if (!measured) {
            measured = true;
            currentOffset = 0;
            lastOffset = 0;
        }
    }

    @Override
    public void onLayout(int width, int height) {
        int imageWidth = imageView.getMeasuredWidth();
        int imageHeight = imageView.getMeasuredHeight();

        // Centred horizontally with the top edge at 0; the integer halving drops a pixel for odd
        // sizes.
        imageView.layout(width / 2 - imageWidth / 2, 0, width / 2 + imageWidth / 2, 0 + imageHeight);
    }

    @Override
    public View createView() {
        // Replaces the ImageView made in the constructor, so getView and every later call use this
        // new instance.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }

    @Override
    public void onPull(float offset) {
        // move is the fraction of the trigger distance pulled, capped at 1. For example, with a
        // 200px trigger and a 100px pull, move is 0.5.
        float move = Math.min(
                1,
                Math.abs(offset / triggerOffset));
        Math.max(move - .4, 0);
        // The sling adds travel past the trigger. slingPercent is the overshoot divided by
        // spinnerSize, clamped to 0..2. sling = 2*(s/4-(s/4)^2)*spinnerSize, so it grows to
        // 0.5*spinnerSize at s=2. For example, size 200 and offset 300: s=0.5,
        // 2*(0.125-0.015625)*200=43.75, and targetY=(int)(200+43.75)=243.
        float pulledPercent = Math.abs(offset) - triggerOffset;
        float slingPercent = Math.max(0, Math.min(pulledPercent, spinnerSize * 2) / spinnerSize);
        float sling = (float) (slingPercent / 4 - Math.pow(slingPercent / 4, 2));
        sling *= 2;
        sling *= spinnerSize * 1;
        int targetY = currentOffset + (int) ((spinnerSize * move) + sling);
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        // updateImage right after this sets the drawable again from targetY, so the image finally
        // shown follows the spinner position.
        if (offset < triggerOffset) {
            imageView.setImageResource(R.drawable.loading1);
        } else {
            imageView.setImageResource(R.drawable.loading2);
        }

        updateImage(targetY);
        moveSpinner(targetY, true);
    }

    private void updateImage(int targetY) {
        // loading1 shows up to and including the trigger distance, loading2 past it.
        imageView.setImageResource(targetY <= triggerOffset ? R.drawable.loading1 : R.drawable.loading2);
    }

    @Override
    public void onRelease(float offset) {
        LogUtils.logDebug("LiveSpinner", "finishSpinner: " + offset);
        // A release past the trigger goes through the layout's setRefreshing. Otherwise the layout
        // flag is cleared directly and the spinner slides back from lastOffset.
        if (offset > triggerOffset) {
            layout.setRefreshing(true, true);
        } else {
            layout.refreshing = false;
            animateOffsetTo(lastOffset, null);
        }
    }

    /**
     * @param offset   The offset in pixels to start the animation from.
     * @param listener The listener to notify when this spinner is finished
     *                 animating.
     */
    private void animateOffsetTo(int offset, Animator.AnimatorListener listener) {
        imageView.setImageResource(R.drawable.loading1);
        targetOffset = offset;
        // Cancelling the settle animator first keeps a single animator in control of the position.
        if (null != settleAnimator) {
            settleAnimator.cancel();
        }
        returnAnimator.cancel();
        returnAnimator.setDuration(400);
        returnAnimator.setInterpolator(interpolator);
        returnAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        updateOffset(value);
                    }
                });
        // Clears the start/end listeners added by earlier calls, so only this call's listener, or
        // the default one, gets callbacks.
        returnAnimator.removeAllListeners();
        if (null != listener) {
            returnAnimator.addListener(listener);
        } else {
            // Keeps layout.animating true only while the return runs; it is cleared on cancel as
            // well as on end, so an interrupted return does not leave the flag set.
            Animator.AnimatorListener refreshingListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layout.animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
					layout.animating = false;
				}

                @Override
                public void onAnimationCancel(Animator animation) {
                    layout.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            returnAnimator.addListener(refreshingListener);
        }
        returnAnimator.start();
    }

    /**
     * @param offset   The offset in pixels to start the animation towards
     *                 the refreshing position from
     * @param listener The listener to notify when this spinner is finished
     *                 animating.
     */
    private void animateToRefresh(
            int offset,
            Animator.AnimatorListener listener) {
        imageView.setVisibility(View.VISIBLE);
        targetOffset = offset;
        if (null != returnAnimator) {
            returnAnimator.cancel();
        }

        // Created once and then reused; its update listener is added only here, at creation.
        if (null == settleAnimator) {
            settleAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
            settleAnimator.setInterpolator(interpolator);
            settleAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            // Interpolates from targetOffset at 0 to spinnerSize-|currentOffset|
                            // at 1. For example, start 243, size 200, currentOffset 0, value 0.5:
                            // 243+(int)(-21.5)=222.
                            int refreshOffset = (int) (spinnerSize - Math.abs(currentOffset));
                            int newOffset = targetOffset + (int) ((refreshOffset - targetOffset) * value);
                            updateImage(newOffset);
                            moveSpinner(newOffset, false);
                        }
                    });
        } else {
            settleAnimator.cancel();
        }
        settleAnimator.removeAllListeners();
        if (null != listener) {
            settleAnimator.addListener(listener);
        } else {
            Animator.AnimatorListener refreshingListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layout.animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
					layout.animating = false;
				}

                @Override
                public void onAnimationCancel(Animator animation) {
                    layout.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            settleAnimator.addListener(refreshingListener);
        }
        settleAnimator.start();
    }

    @Override
    protected void onAnimate(int... values) {
        // Not used
    }

    @Override
    protected void startAnimation() {
        // Not used
    }

    @Override
    protected void stopAnimation() {
        // Not used
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    protected void onReset(int offset) {
        // Not used

    }

    @Override
    public void onOffsetChanged(int offset) {
        // Not used

    }

    @Override
    public void setRefreshing(boolean refreshing, boolean finish) {
        // There are three paths: animate to the refresh position and then run endListener; jump
        // straight to spinnerSize-lastOffset; or slide back.
        if (refreshing) {
            if (finish) {
                animateToRefresh(lastOffset,
                        endListener);
            } else {
                updateImage((int) spinnerSize);
                moveSpinner((int) spinnerSize - lastOffset, true);
            }
        } else {
            animateOffsetTo(lastOffset, null);
        }
    }

    @Override
    public void stop() {
    }

    /**
     * Move the UI for the spinner to be a given offset
     * @param offset - the new position of the Spinner
     * @param updateUI - whether to invalidate the layout on pre-Honeycomb devices
     */
    protected void moveSpinner(int offset, boolean updateUI) {
        // Keeps the spinner drawn above the target view that moves with it.
        imageView.bringToFront();
        int startOffset = offset;
        // The image is laid out at top 0. With the trigger equal to its height, translating by
        // offset-triggerOffset puts its bottom edge at offset, right above the target view moved
        // by offset.
        float distanceToTravel = startOffset - triggerOffset;
        Math.min(startOffset - triggerOffset, 0f);

        imageView.setTranslationY(distanceToTravel);
        if (layout.target != null) {
            layout.target.setTranslationY(startOffset);
        }
        // Alpha is 0 until |offset| reaches a third of the trigger, then rises linearly to 1 at
        // the full trigger. For example, with a 200px trigger, an offset of about 133 gives 0.5.
        float p2 = triggerOffset / 3;
        float scalePct = (Math.max(Math.abs(offset) - p2, 0) / (p2 * 2));
        imageView.setAlpha(scalePct);
        lastOffset = offset;
        // Invalidation happens only before Honeycomb and only when the caller asks for a UI
        // update.
        if (updateUI && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            layout.invalidate();
        }
    }

    private void updateOffset(float percentComplete) {
        // Moves from targetOffset at 0 to currentOffset at 1. For example, target 243, current 0,
        // value 0.25 gives 243+(int)(-60.75)=183.
        int distance = currentOffset - targetOffset;
        int newY = targetOffset + (int) (distance * percentComplete);
        updateImage(newY);
        moveSpinner(newY, false);
    }

    /**
     * When the settle animation ends and the layout is still refreshing, it starts the
     * live_animation frames (the drawable is cast to AnimationDrawable), calls notifyRefresh, and
     * pins lastOffset to the trigger so the later return starts from there. Otherwise it calls
     * stop(), which does nothing in this class.
     */
    private Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (layout.isRefreshing()) {
                imageView.setImageResource(R.drawable.live_animation);
                ((AnimationDrawable) imageView.getDrawable()).start();
                layout.notifyRefresh();
                lastOffset = (int) triggerOffset;
            } else {
                stop();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
}
