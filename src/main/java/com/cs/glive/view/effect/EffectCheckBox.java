/*
 * A CheckBox that passes size, touch positions, drawable state and drawing to an Effect read from
 * its XML attributes, and invalidates itself when that effect reports a change. The effect is
 * created and given this view as its listener in initEffect. Drawing is bracketed by before/after
 * hooks around both draw and dispatchDraw. The ripple setters take effect only for a RippleEffect.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class EffectCheckBox extends CheckBox implements Effect.EffectListener {

    private Effect effect = Effect.getNoEffect();

    public EffectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The effect gets local bounds starting at 0,0, sized to the new width and height.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The checkbox's own touch handling and return value are kept; the effect only receives
        // down and move coordinates.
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
        // super.draw calls dispatchDraw, so the dispatch hooks fire inside the outer draw hooks.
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
        // This guards the call made during the super constructor, before the field initializer has
        // set effect.
        if (effect != null)
            effect.onStateChanged(getDrawableState());
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // Passing false swaps in the no-op effect; passing true changes nothing.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int mask) {
        // Id 0 is ignored, so no lookup is made for a missing resource.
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
