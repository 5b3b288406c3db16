/*
 * A TextView wired to an Effect chosen from its XML attributes. Size changes become local bounds,
 * press and move touches become effect touches, and drawable-state refreshes are passed on. The
 * effect's hooks wrap the draw and dispatchDraw passes, and the whole view is invalidated when the
 * effect reports itself invalid. The mask, radius, on-top and color setters reach only a
 * RippleEffect; with any other effect they do nothing.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EffectTextView extends TextView implements Effect.EffectListener {

    /**
     * Non-null from construction; initEffect overwrites it after the super constructor and this
     * initializer have run.
     */
    private Effect effect = Effect.getNoEffect();

    public EffectTextView(Context context) {
        this(context, null);
    }

    public EffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect(attrs);
    }

    public EffectTextView(Context context, AttributeSet attrs, int defStyle) {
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
        // Passes local bounds, with the origin at 0,0 and the size as right and bottom.
        effect.onBoundsChanged(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first keeps TextView's own touch handling and return value; ACTION_UP and
        // ACTION_CANCEL are not forwarded.
        boolean result = super.onTouchEvent(event);
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            effect.onTouch(event.getX(), event.getY());
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        // beforeDraw runs before the background and text are drawn and afterDraw after them, so an
        // effect can transform or overlay the whole view.
        effect.beforeDraw(canvas);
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
        // effect is null if this is called from within the super constructor, before the field
        // initializer has run.
        if (effect != null) {
            effect.onStateChanged(getDrawableState());
        }
    }

    @Override
    public void onEffectInvalidated(Effect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // false installs the shared no-op; true changes nothing.
        if (!enabled) {
            effect = Effect.getNoEffect();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMask(int maskResId) {
        // Id 0 is ignored, and non-ripple effects get no mask.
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
