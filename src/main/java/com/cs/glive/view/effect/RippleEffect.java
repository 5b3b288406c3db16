/*
 * Keeps a list of RippleWave objects drawn within the host's bounds. A press starts a wave at the
 * point last passed to onTouch, and later touches move that wave. Release tells that wave to exit,
 * and a finished wave reports back through onWaveFinished to be dropped from the list. Changes are
 * pushed out through invalidateSelf to both the base listener and the ripple listener.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.cs.glive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch ripple: a press spreads a wave from the touch point, the release fades it out. The
 * waves are drawn under the host's content, or over it when set on top, clipped to the mask
 * drawable when there is one.
 */
public class RippleEffect extends Effect {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final List<RippleWave> waves = new ArrayList<>();
    private RippleWave pressedWave;
    private float touchX;
    private float touchY;
    private boolean pressed;
    private boolean effectTop;
    private int maxRadius = -1;
    private Drawable mask;
    private RippleEffectListener rippleListener;

    public RippleEffect(Context context) {
        super(context);
        paint.setColor(RippleWave.DEFAULT_COLOR);
    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {
        if (attrs == null || context == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Ripple);
        // A missing or transparent colour keeps the default; an absent max radius reads as -1.
        int color = array.getColor(1, Color.TRANSPARENT);
        if (color != Color.TRANSPARENT) {
            setRippleColor(color);
        }
        setMask(array.getDrawable(3));
        setMaxRadius(array.getDimensionPixelSize(4, -1));
        setEffectTop(array.getBoolean(5, false));
        array.recycle();
    }

    public void setRippleColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        if (mask != null) {
            // Gives the mask the current bounds at once, since drawEffect draws it wherever its
            // bounds say.
            mask.setBounds(bounds);
        }
        invalidateSelf();
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setEffectTop(boolean top) {
        this.effectTop = top;
    }

    public void setRippleListener(RippleEffectListener listener) {
        this.rippleListener = listener;
    }

    @Override
    protected void onTouch(float x, float y) {
        touchX = x;
        touchY = y;
        if (pressedWave != null) {
            pressedWave.setTouchPosition(x, y);
        }
    }

    @Override
    protected void onBoundsChanged(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        if (mask != null) {
            mask.setBounds(bounds);
        }
        for (RippleWave wave : waves) {
            // Each live wave is told of the new bounds through applyDefaultRadius.
            wave.applyDefaultRadius();
        }
        invalidateSelf();
    }

    /**
     * Pressed means both enabled and pressed, as for ScaleEffect.
     */
    @Override
    protected boolean onStateChanged(int[] states) {
        boolean enabled = false;
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // Requires both flags in the same state set, so a pressed but disabled host shows no
        // ripple.
        setPressed(enabled && pressed);
        return true;
    }

    private void setPressed(boolean pressed) {
        // Repeated state updates with the same pressed value start no extra wave.
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        if (pressed) {
            // Released waves stay in the list until they finish, so several can be drawn at once
            // while only the newest follows the finger.
            RippleWave wave = new RippleWave(this, bounds, touchX, touchY);
            wave.start(maxRadius, 1.0f);
            waves.add(wave);
            pressedWave = wave;
            wave.spread();
        } else if (pressedWave != null) {
            pressedWave.exit();
            pressedWave = null;
        }
    }

    @Override
    protected void beforeDraw(Canvas canvas) {
        if (!effectTop) {
            drawEffect(canvas);
        }
    }

    @Override
    protected void afterDispatchDraw(Canvas canvas) {
        if (effectTop) {
            drawEffect(canvas);
        }
    }

    public void drawEffect(Canvas canvas) {
        if (waves.isEmpty() || bounds.isEmpty()) {
            return;
        }
        int saved;
        if (mask != null) {
            // With a mask, the waves are drawn into a layer that already holds the mask, and
            // SRC_IN keeps wave pixels only where the mask has coverage. Restoring the layer
            // composites the result onto the host.
            saved = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
            mask.draw(canvas);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            saved = canvas.save();
            canvas.clipRect(bounds);
        }
        // Moves the origin to the centre of the bounds, so each wave draws relative to that point.
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // Iterates a copy, so the wave list can change during drawing without breaking the loop.
        for (RippleWave wave : new ArrayList<>(waves)) {
            wave.draw(canvas, paint);
        }
        // Clears the transfer mode so the shared paint is plain again for the next draw.
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    void onWaveFinished(RippleWave wave) {
        waves.remove(wave);
        invalidateSelf();
    }

    void invalidateSelf() {
        EffectListener listener = getListener();
        if (listener != null) {
            listener.onEffectInvalidated(this);
        }
        if (rippleListener != null) {
            rippleListener.onEffectInvalidated(this);
        }
    }

    public interface RippleEffectListener {
        void onEffectInvalidated(RippleEffect effect);
    }
}
