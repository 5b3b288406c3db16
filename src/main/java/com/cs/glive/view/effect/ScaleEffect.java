/*
 * Scales its host view up while it is pressed and enabled, and back down on release, about the
 * centre of the view bounds. Drawable-state changes drive setPressed, which starts one of two
 * animators. Each frame stores the scale and asks the host, through the weak listener, to redraw,
 * and beforeDraw/afterDraw apply that scale around the host's draw. Touch points and attributes
 * are ignored.
 */
package com.cs.glive.view.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cs.glive.view.anim.Interpolators;

public class ScaleEffect extends Effect {

    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private ValueAnimator animator;

    private float scale = 1;
    private boolean pressed;
    /**
     * Null until the first onBoundsChanged; beforeDraw reads it, so bounds must be set before the
     * first draw.
     */
    private Rect bounds;

    public ScaleEffect(Context context) {
        super(context);
    }

    @Override
    protected void onTouch(float x, float y) {

    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {

    }

    @Override
    protected void onBoundsChanged(int left, int top, int right, int bottom) {
        // The Rect is created lazily and rewritten only when an edge changes. A redraw is
        // requested only if the old bounds were non-empty, so the first call from an empty Rect,
        // e.g. (0,0,200,100), sets it without one.
        Rect b = bounds;
        if (b == null) {
            b = new Rect();
            bounds = b;
        }
        if (b.left != left || b.top != top || b.right != right || b.bottom != bottom) {
            if (!b.isEmpty()) {
                // Invalidate the old bounds, as we are resizing!
                invalidateView();
            }
            b.set(left, top, right, bottom);
        }
    }

    @Override
    protected void beforeDraw(Canvas canvas) {

        // save pairs with restore in afterDraw, so the scale covers only what the host draws
        // between the two. centerX is an integer, e.g. 0..201 gives 100.
        canvas.save();
        float px = bounds.centerX();
        float py = bounds.centerY();
        canvas.scale(scale, scale, px, py);
    }

    @Override
    protected void afterDraw(Canvas canvas) {
        canvas.restore();
    }

    @Override
    protected boolean onStateChanged(int[] states) {
        boolean enabled = false;
        boolean pressed = false;

        // The view counts as pressed only when both enabled and pressed appear in the array; true
        // is returned in every case.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        setPressed(enabled && pressed);
        return true;
    }

    private void setPressed(boolean pressed) {
        // Acts only on a change, so repeated refreshes with the same pressed value do not restart
        // an animation.
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (pressed) {
                animatePress();
            } else {
                animateRelease();
            }
        }
    }

    private void animatePress() {
        cancelAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(1, 1.1f);
        animator.setDuration(150);
        animator.setInterpolator(Interpolators.create(5, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setScale((Float) valueAnimator.getAnimatedValue());
            }
        });
        this.animator = animator;
        animator.start();
    }

    private void setScale(float scale) {
        this.scale = scale;
        invalidateView();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void animateRelease() {
        cancelAnimation();
        // Always starts at 1.1 whatever scale the press reached, and uses the animator's default
        // interpolator.
        ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 1);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setScale((Float) valueAnimator.getAnimatedValue());
            }
        });
        this.animator = animator;
        animator.start();
    }

    private void invalidateView() {
        // Does nothing once the host view is gone or if no listener was set.
        EffectListener listener = getListener();
        if (listener != null) {
            listener.onEffectInvalidated(this);
        }
    }

}
