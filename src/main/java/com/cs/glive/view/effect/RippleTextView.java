/*
 * A TextView that owns a RippleEffect directly instead of going through Effect. It feeds the
 * ripple bounds, press and move touches and drawable state, and draws it either under or over the
 * dispatchDraw pass. Enabling is a separate flag checked at touch, draw and state time, so turning
 * the ripple off and on again keeps the same effect and its settings. Redraw requests come back
 * through onEffectInvalidated.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cs.glive.R;

@Deprecated
public class RippleTextView extends TextView implements RippleEffect.RippleEffectListener {

    /**
     * Created first in initFromAttributes; the Ripple setters below use it without a null check.
     */
    private RippleEffect rippleEffect;
    private boolean effectEnabled = true;
    /**
     * False draws the ripple before dispatchDraw, true after it.
     */
    private boolean effectOnTop = false;

    public RippleTextView(Context context) {
        this(context, null);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        // Must exist before the attribute setters run, since they dereference it.
        rippleEffect = new RippleEffect(getContext());
        rippleEffect.setRippleListener(this);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Ripple);
            int color = typedArray.getColor(1, Color.TRANSPARENT);
            // A transparent color, which is also the default when the attribute is absent, leaves
            // the effect's own color in place.
            if (color != Color.TRANSPARENT) {
                setRipperColor(color);
            }
            setEffectTop(typedArray.getBoolean(5, false));
            setEffectEnabled(typedArray.getBoolean(2, true));
            // getDrawable gives null when no mask is set, and that null is passed to setMask.
            setMask(typedArray.getDrawable(3));
            // -1 when no radius is given, passed on unchanged.
            setRippleMaxRadius(typedArray.getDimensionPixelSize(4, -1));
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Null only if this runs from a super constructor call before initFromAttributes.
        if (rippleEffect != null) {
            rippleEffect.onBoundsChanged(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Touches are dropped while disabled, but the effect keeps its state.
            if (rippleEffect != null && effectEnabled) {
                rippleEffect.onTouch(event.getX(), event.getY());
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order decides stacking: without effectOnTop the ripple is drawn first and
        // super.dispatchDraw draws over it.
        if (!effectOnTop) {
            drawRipple(canvas);
        }
        super.dispatchDraw(canvas);
        if (effectOnTop) {
            drawRipple(canvas);
        }
    }

    private void drawRipple(Canvas canvas) {
        if (rippleEffect != null && effectEnabled) {
            rippleEffect.drawEffect(canvas);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // State changes are not forwarded while disabled.
        if (rippleEffect != null && effectEnabled) {
            rippleEffect.onStateChanged(getDrawableState());
        }
    }

    @Override
    public void onEffectInvalidated(RippleEffect effect) {
        invalidate();
    }

    public void setEffectEnabled(boolean enabled) {
        // Only flips the flag; the effect, its mask, color and radius are kept.
        effectEnabled = enabled;
    }

    public RippleEffect getEffect() {
        return rippleEffect;
    }

    public void setMask(int maskResId) {
        if (maskResId != 0) {
            Resources res = getContext().getResources();
            Drawable mask = ResourcesCompat.getDrawable(res, maskResId, null);
            rippleEffect.setMask(mask);
        }
    }

    public void setRippleMaxRadius(int widthRadius) {
        rippleEffect.setMaxRadius(widthRadius);
    }

    public void setEffectTop(boolean top) {
        this.effectOnTop = top;
    }

    public void setMask(Drawable mask) {
        rippleEffect.setMask(mask);
    }

    public void setRipperColor(int color) {
        rippleEffect.setRippleColor(color);
    }

}
