/*
 * A RelativeLayout that hands its size, press and move touches, drawing passes and drawable state
 * to an Effect built from its XML attributes. It redraws whenever that effect reports itself
 * invalid. The effect gets local bounds from onSizeChanged and touch points from onTouchEvent, and
 * it wraps both the view's own draw and the drawing of its children. The Ripple-specific setters
 * act only when the current effect is a RippleEffect and are ignored otherwise.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EffectRelativeLayout extends RelativeLayout implements Effect.EffectListener {

    /**
     * Starts as the shared no-op so the field is non-null; field initializers run only after the
     * super constructor returns, and initEffect then replaces it.
     */
    private Effect effect = Effect.getNoEffect();

    public EffectRelativeLayout(Context context) {
        // Null attributes make fromAttributes return the no-op effect.
        this(context, null);
    }

    public EffectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEffect(attrs);
    }

    private void initEffect(AttributeSet attrs) {
        effect = Effect.fromAttributes(attrs, getContext());
        effect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are local to the view, so left and top are 0.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first. Only ACTION_DOWN and ACTION_MOVE reach the
        // effect, and the effect never changes the returned result.
        boolean result = super.onTouchEvent(event);
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            effect.onTouch(event.getX(), event.getY());
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        effect.beforeDraw(canvas);
        super.draw(canvas);
        effect.afterDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Unlike draw, these hooks bracket only the drawing of the children.
        effect.beforeDispatchDraw(canvas);
        super.dispatchDraw(canvas);
        effect.afterDispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // If this runs from inside the super constructor, the field initializer has not run yet
        // and effect is still null.
        if (effect != null) {
            effect.onStateChanged(getDrawableState());
        }
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        // The argument is ignored; the whole view is invalidated.
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // Disabling swaps in the shared no-op effect; passing true leaves the current effect as it
        // is.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int maskResId) {
        // A resource id of 0 is skipped; the drawable is loaded without a theme.
        if (maskResId != 0 && effect instanceof RippleEffect) {
            Resources res = getContext().getResources();
            Drawable mask = ResourcesCompat.getDrawable(res, maskResId, null);
            ((RippleEffect) effect).setMask(mask);
        }
    }

    public void setRippleMaxRadius(int widthRadius) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setMaxRadius(widthRadius);
        }
    }

    public void setEffectTop(boolean top) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setEffectTop(top);
        }
    }

    public void setMask(Drawable mask) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setMask(mask);
        }
    }

    public void setRipperColor(int color) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setRippleColor(color);
        }
    }

}
