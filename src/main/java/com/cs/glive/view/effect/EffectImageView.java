/*
 * An ImageView that hands size, touch positions, drawable state and drawing to an Effect read from
 * its XML attributes, and redraws when that effect reports a change. initEffect creates the effect
 * and sets this view as its listener. Both draw and dispatchDraw are wrapped with before/after
 * hooks. The ripple setters do something only when the effect is a RippleEffect.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EffectImageView extends ImageView implements Effect.EffectListener {

    private Effect effect = Effect.getNoEffect();

    public EffectImageView(Context context) {
        this(context, null);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The effect's bounds cover the view in its own coordinates.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The image view's touch result is kept; only down and move positions reach the effect.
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
        // View.draw calls dispatchDraw, so those hooks run between beforeDraw and afterDraw.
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
        // effect is null if the super constructor triggers this before field initialization.
        if (effect != null)
            effect.onStateChanged(getDrawableState());
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // Only turning the effect off is supported; true keeps the current one.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int mask) {
        // Resource id 0 is skipped because it refers to no drawable.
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
