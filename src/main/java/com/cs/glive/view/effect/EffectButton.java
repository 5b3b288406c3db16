/*
 * A Button that hands its size, touch points, drawable state and drawing to an Effect built from
 * its XML attributes, and redraws whenever that effect asks. initEffect picks the effect with
 * Effect.fromAttributes and registers the button as its listener. The button wraps its drawing in
 * before/after hooks so the effect can paint under and over the view. The ripple setters act only
 * when the effect is a RippleEffect and otherwise do nothing.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class EffectButton extends Button implements Effect.EffectListener {

    private Effect effect = Effect.getNoEffect();

    public EffectButton(Context context) {
        this(context, null);
    }

    public EffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);

    }

    public EffectButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Bounds are in the view's own coordinates, with the origin at 0,0.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first so click handling and the return value stay unchanged; only down and
        // move positions go to the effect.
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
        // View.draw calls dispatchDraw, so the dispatch hooks run nested between beforeDraw and
        // afterDraw.
        super.draw(canvas);
        effect.afterDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        effect.beforeDispatchDraw(canvas);
        super.dispatchDraw(canvas);
        effect.afterDispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // The super constructor can call this before field initializers run, while effect is still
        // null.
        if (effect != null)
            effect.onStateChanged(getDrawableState());
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // This can only turn the effect off; passing true keeps the current effect and does not
        // rebuild the one from the attributes.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int mask) {
        // A resource id of 0 is skipped because it names no drawable.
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
