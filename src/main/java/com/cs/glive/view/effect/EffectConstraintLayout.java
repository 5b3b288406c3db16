/*
 * A ConstraintLayout that forwards size, touch, drawable state and drawing to an Effect from its
 * XML attributes, and invalidates itself when the effect asks. initEffect builds the effect and
 * registers the layout as its listener. The effect wraps the whole draw pass and, separately, the
 * drawing of the children through dispatchDraw. The ripple setters apply only when the effect is a
 * RippleEffect.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EffectConstraintLayout extends ConstraintLayout implements Effect.EffectListener {

    private Effect effect = Effect.getNoEffect();

    public EffectConstraintLayout(Context context) {
        this(context, null);
    }

    public EffectConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEffect(attrs);
    }

    private void initEffect(AttributeSet attrs) {
        effect = Effect.fromAttributes(attrs, getContext());
        effect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are given in local coordinates from 0,0.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The layout's normal touch result is returned unchanged; the effect only tracks down and
        // move positions.
        boolean rs = super.onTouchEvent(ev);

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            effect.onTouch(ev.getX(), ev.getY());
        }

        return rs;
    }

    @Override
    public void draw(Canvas canvas) {
        effect.beforeDraw(canvas);
        // dispatchDraw runs inside super.draw, so the child-drawing hooks are nested within these.
        super.draw(canvas);
        effect.afterDraw(canvas);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        effect.beforeDispatchDraw(canvas);
        // These hooks let the effect paint beneath and above the child views only.
        super.dispatchDraw(canvas);
        effect.afterDispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // This runs from the super constructor before the field initializer, when effect is still
        // null.
        if (effect != null)
            effect.onStateChanged(getDrawableState());
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // This can only disable; true leaves the current effect untouched.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int mask) {
        // Skips resource id 0, which has no drawable.
        if (mask != 0 && effect instanceof RippleEffect) {
            Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), mask, null);
            ((RippleEffect) effect).setMask(drawable);
        }
    }

    public void setRippleMaxRadius(int maxRadius) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setMaxRadius(maxRadius);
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

    public void setRipperColor(int ripperColor) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setRippleColor(ripperColor);
        }
    }
}
