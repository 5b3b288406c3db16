/*
 * A LinearLayout that passes size, touch positions, drawable state and drawing to an Effect read
 * from its XML attributes, and invalidates itself when the effect asks. initEffect sets the effect
 * once and registers the layout as its listener. The effect wraps both the full draw and the
 * drawing of children. Of the ripple setters, only the two setMask overloads and
 * setRippleMaxRadius reach a RippleEffect.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class EffectLinearLayout extends LinearLayout implements Effect.EffectListener {

    private Effect effect;

    {
        // The instance initializer runs after the LinearLayout constructor, so effect is null
        // while that constructor runs.
        effect = Effect.getNoEffect();
    }

    public EffectLinearLayout(Context context) {
        this(context, null);
    }

    public EffectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The effect receives local bounds from 0,0 to the new size.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The layout's touch result is kept; the effect sees only down and move coordinates.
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
        // dispatchDraw is called from super.draw, so its hooks nest inside these.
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
        // This guard covers the call from the super constructor, made before the initializer above
        // has run.
        if (effect != null)
            effect.onStateChanged(getDrawableState());
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        // The effect calls back here whenever it needs the layout redrawn.
        invalidate();
    }

    // No-op in this layout.
    public void setEffectEnabled(boolean enabled) {
    }

    // This layout does not expose its effect.
    public Effect getEffect() {
        return null;
    }

    public void setMask(int mask) {
        // Id 0 is ignored so no lookup is made for a missing drawable.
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

    // No-op in this layout.
    public void setEffectTop(boolean top) {
    }

    // Clears the ripple mask; the given drawable is not used.
    public void setMask(Drawable mask) {
        if (effect instanceof RippleEffect) {
            ((RippleEffect) effect).setMask((Drawable) null);
        }
    }

    // No-op in this layout.
    public void setRipperColor(int ripperColor) {
    }
}
