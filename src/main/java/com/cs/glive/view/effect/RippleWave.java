/*
 * Models one ripple circle. It fixes a maximum radius from the bounds or a given value and places
 * a centre at the touch point, clamped within that radius. It then animates the radius, the alpha
 * and a drift of the centre towards the start point. start must run first, since spread and exit
 * use the radius and duration scale it sets. Each animated change calls invalidateSelf on the
 * owner, and when the exit fade ends without being cancelled the wave reports itself through
 * onWaveFinished. The bounds Rect is held by reference, so later changes to it are seen.
 */
package com.cs.glive.view.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RippleWave {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator EXPO_OUT_INTERPOLATOR = new ExpoOutInterpolator();
    public static final int DEFAULT_COLOR = Color.parseColor("#33000000");

    /**
     * Multiplier on the paint's alpha: 1 is fully opaque, and exit fades it to 0.
     */
    private float alpha = 1.0f;

    /**
     * radiusFraction scales maxRadius. The offset fractions move the drawn centre from the clamped
     * touch point (0) to the start point (1).
     */
    private float radiusFraction = 0.0f;
    private float offsetXFraction = 0.0f;
    private float offsetYFraction = 0.0f;

    private final Rect bounds;
    private final RippleEffect owner;

    private ValueAnimator radiusAnimator;
    private ValueAnimator alphaAnimator;
    private ValueAnimator offsetXAnimator;
    private ValueAnimator offsetYAnimator;

    private boolean animating;
    private boolean cancelling;

    /**
     * start sets these to 0,0, which is the bounds centre in drawSoftware's coordinates.
     */
    private float startX;
    private float startY;
    private float centerX;
    private float centerY;

    private float touchX;
    private float touchY;


    private float maxRadius;

    /**
     * Set when start gets an explicit radius, so applyDefaultRadius leaves that radius alone.
     */
    private boolean hasFixedRadius;

    private float durationScale;

    public RippleWave(RippleEffect owner, Rect bounds, float x, float y) {
        this.owner = owner;
        this.bounds = bounds;
        touchX = x;
        touchY = y;
    }

    public void start(int radius, float durationScale) {
        // -1 means derive the radius from the bounds as half the diagonal. For example, a 200x100
        // rect gives sqrt(100*100 + 50*50) ≈ 111.8, which reaches every corner from the centre.
        if (radius != -1) {
            hasFixedRadius = true;
            maxRadius = radius;
        } else {
            float width = bounds.width() / 2.0f;
            float height = bounds.height() / 2.0f;
            maxRadius = (float) Math.sqrt(width * width + height * height);
        }
        startX = 0;
        startY = 0;
        this.durationScale = durationScale;
        updateCenter();
    }

    /**
     * Keeps the centre within maxRadius of the bounds centre: a touch farther out is pulled back
     * along the same angle onto that circle. E.g. with centre (100,50) and maxRadius 111.8, a
     * touch at (400,50) gives centre (211.8,50); a touch inside the circle is kept as it is.
     */
    private void updateCenter() {
        float px = bounds.exactCenterX();
        float py = bounds.exactCenterY();
        float x = touchX - px;
        float y = touchY - py;
        float distSq = x * x + y * y;
        float maxDist = maxRadius;
        if (distSq > maxDist * maxDist) {
            double angle = Math.atan2(y, x);
            float cX = (float) (Math.cos(angle) * maxDist);
            float cY = (float) (Math.sin(angle) * maxDist);
            centerX = px + cX;
            centerY = py + cY;
        } else {
            centerX = touchX;
            centerY = touchY;
        }
    }

    /**
     * Recomputes the half-diagonal radius and the clamped centre from the current bounds, unless
     * start was given a fixed radius.
     */
    public void applyDefaultRadius() {
        if (!hasFixedRadius) {
            float width = bounds.width() / 2.0f;
            float height = bounds.height() / 2.0f;
            maxRadius = (float) Math.sqrt(width * width + height * height);
            updateCenter();
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        invalidateOwner();
    }

    public void setRadiusFraction(float fraction) {
        this.radiusFraction = fraction;
        invalidateOwner();
    }

    public void setOffsetX(float fraction) {
        this.offsetXFraction = fraction;
        invalidateOwner();
    }

    public void setOffsetY(float fraction) {
        this.offsetYFraction = fraction;
        invalidateOwner();
    }

    public boolean draw(Canvas c, Paint paint) {
        return drawSoftware(c, paint);
    }

    private boolean drawSoftware(Canvas c, Paint paint) {
        boolean drawn = false;
        final int origAlpha = paint.getAlpha();
        // Scales the paint's alpha by the wave alpha with rounding, e.g. 200 * 0.5 gives 100. The
        // original alpha is put back after drawing, and nothing is drawn at zero alpha or radius.
        final int alpha = (int) (origAlpha * this.alpha + 0.5f);
        final float radius = maxRadius * radiusFraction;

        if (alpha > 0 && radius > 0) {
            // Coordinates are relative to the bounds centre: at offset fraction 0 the circle sits
            // at the clamped touch point, and at 1 it sits at startX/startY.
            final float x = (centerX - bounds.exactCenterX())
                    + (startX - (centerX - bounds.exactCenterX())) * offsetXFraction;
            final float y = (centerY - bounds.exactCenterY())
                    + (startY - (centerY - bounds.exactCenterY())) * offsetYFraction;
            paint.setAlpha(alpha);
            c.drawCircle(x, y, radius, paint);
            paint.setAlpha(origAlpha);
            drawn = true;
        }
        Log.i("ripple", "drawSoftware alpha " + alpha + " ,radius " + radius);
        return drawn;
    }


    /**
     * A square of side 2*(maxRadius+1) around the start point, with truncation; e.g. maxRadius
     * 111.8 gives (-112,-112,112,112).
     */
    public void getHotspotBounds(Rect outRect) {
        int px = (int) startX;
        int py = (int) startY;
        int rad = (int) maxRadius + 1;

        outRect.set(px - rad, py - rad, px + rad, py + rad);
    }

    public void setTouchPosition(float x, float y) {
        touchX = x;
        touchY = y;
        updateCenter();
    }

    public void spread() {
        // Cancels any running animators first, so a repeated spread restarts from the current
        // fractions instead of running two sets at once.
        cancel();
        final float radius = maxRadius;
        // Duration grows with the square root of the radius: 111.8 px at scale 1 gives sqrt(0.109)
        // * 1000 ≈ 330 ms.
        int duration = (int) (Math.sqrt(radius / 1024f * durationScale) * 1000 + 0.5);

        // All three animators start from their current values, run linearly to 1 and wait 80 ms
        // before moving.
        ValueAnimator radiusAnimator = ValueAnimator.ofFloat(radiusFraction, 1.0f);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRadiusFraction((Float) animation.getAnimatedValue());
            }
        });
        radiusAnimator.setDuration(duration);
        radiusAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        radiusAnimator.setStartDelay(80);

        ValueAnimator offsetXAnimator = ValueAnimator.ofFloat(offsetXFraction, 1.0f);
        offsetXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetX((Float) animation.getAnimatedValue());
            }
        });
        offsetXAnimator.setDuration(duration);
        offsetXAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        offsetXAnimator.setStartDelay(80);

        ValueAnimator offsetYAnimator = ValueAnimator.ofFloat(offsetYFraction, 1.0f);
        offsetYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetY((Float) animation.getAnimatedValue());
            }
        });
        offsetYAnimator.setDuration(duration);
        offsetYAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        offsetYAnimator.setStartDelay(80);

        this.radiusAnimator = radiusAnimator;
        this.offsetXAnimator = offsetXAnimator;
        this.offsetYAnimator = offsetYAnimator;
        radiusAnimator.start();
        offsetXAnimator.start();
        offsetYAnimator.start();
    }

    public void exit() {
        // Read before cancel, which clears radiusAnimator. If spread is still running, only the
        // remaining radius counts: fraction 0.5 of 111.8 leaves 55.9, and sqrt(55.9/2048) * 1000 ≈
        // 165 ms. Otherwise the whole radius is used.
        final float currentValue = maxRadius * radiusFraction;
        final float targetValue = (radiusAnimator != null && radiusAnimator.isRunning()) ?
                maxRadius - currentValue : maxRadius;
        cancel();
        final int radiusDuration = (int) (Math.sqrt(targetValue / 2048f * durationScale) * 1000 + 0.5);
        // Alpha fades at a third of a second per unit, e.g. alpha 1 gives 333 ms.
        final int alphaDuration = (int) (alpha * 1000 / 3.0f + 0.5f);
        animateFadeOut(radiusDuration, alphaDuration);
    }

    private void animateFadeOut(int radiusDuration, int alphaDuration) {
        // Radius and drift finish along the expo-out curve from their current values, while alpha
        // falls linearly to 0.
        ValueAnimator radiusAnimator = ValueAnimator.ofFloat(radiusFraction, 1.0f);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRadiusFraction((Float) animation.getAnimatedValue());
            }
        });
        radiusAnimator.setDuration(radiusDuration);
        radiusAnimator.setInterpolator(EXPO_OUT_INTERPOLATOR);

        ValueAnimator offsetXAnimator = ValueAnimator.ofFloat(offsetXFraction, 1.0f);
        offsetXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetX((Float) animation.getAnimatedValue());
            }
        });
        offsetXAnimator.setDuration(radiusDuration);
        offsetXAnimator.setInterpolator(EXPO_OUT_INTERPOLATOR);

        ValueAnimator offsetYAnimator = ValueAnimator.ofFloat(offsetYFraction, 1.0f);
        offsetYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetY((Float) animation.getAnimatedValue());
            }
        });
        offsetYAnimator.setDuration(radiusDuration);
        offsetYAnimator.setInterpolator(EXPO_OUT_INTERPOLATOR);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(alpha, 0.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.setDuration(alphaDuration);
        alphaAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        // Only the alpha animator carries the end listener, so the wave counts as finished when
        // the fade ends, not when the radius does.
        alphaAnimator.addListener(animatorListener);

        this.radiusAnimator = radiusAnimator;
        this.alphaAnimator = alphaAnimator;
        this.offsetXAnimator = offsetXAnimator;
        this.offsetYAnimator = offsetYAnimator;

        radiusAnimator.start();
        alphaAnimator.start();
        offsetXAnimator.start();
        offsetYAnimator.start();
    }


    /**
     * The flag stays up while the animators are cancelled, because cancelling an Animator also
     * fires onAnimationEnd. onAnimationEnded checks the flag so that a cancelled fade does not
     * report the wave finished.
     */
    public void cancel() {
        cancelling = true;

        cancelAnimators();

        setAnimating(false);

        cancelling = false;
    }

    public void reset() {
    }

    /**
     * Each animator is cancelled and its field cleared, which is why exit reads radiusAnimator
     * before calling cancel.
     */
    private void cancelAnimators() {
        if (radiusAnimator != null) {
            radiusAnimator.cancel();
            radiusAnimator = null;
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        if (offsetXAnimator != null) {
            offsetXAnimator.cancel();
            offsetXAnimator = null;
        }
        if (offsetYAnimator != null) {
            offsetYAnimator.cancel();
            offsetYAnimator = null;
        }
    }

    private void setAnimating(boolean value) {
        animating = false;
    }

    private void onAnimationEnded() {
        if (!cancelling) {
            owner.onWaveFinished(this);
        }
    }

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationEnded();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Every animated setter comes through here, so each animation frame asks the owner to redraw.
     */
    private void invalidateOwner() {
        owner.invalidateSelf();
    }


    /**
     * Maps 0 to 0, rises fast and then flattens: input 0.5 gives about 0.985 and input 1 about
     * 0.9998, so it ends just short of 1.
     */
    public static final class ExpoOutInterpolator implements Interpolator {
        public ExpoOutInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            return 1.0f - (float) Math.pow(400.0, -input * 1.4);
        }
    }
}
