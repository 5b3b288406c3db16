/*
 * Lets host views drive a pluggable visual effect. A factory picks the effect from the Ripple
 * styleable attributes. The host forwards size, touch, drawing and drawable-state events to it,
 * and the effect asks for a redraw through a weakly held listener. EffectRelativeLayout and
 * EffectTextView call beforeDraw/afterDraw around super.draw and
 * beforeDispatchDraw/afterDispatchDraw around child dispatch, so subclasses override only the
 * hooks they need.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.cs.glive.R;

import java.lang.ref.WeakReference;

public abstract class Effect {

    /**
     * One shared do-nothing instance with a null context, handed out for disabled or unknown
     * effects; every host that receives it gets this same object.
     */
    private static final Effect NONE = new NoOpEffect(null);

    protected Context context;

    protected Effect(Context context) {
        this.context = context;
    }

    /**
     * Reads the type at index 0 (default 1) and the enable flag at index 2 (default true). With no
     * type set, 1 makes create return a RippleEffect, while enable=false or null attrs gives NONE.
     */
    protected static Effect fromAttributes(AttributeSet attrs, Context context) {
        Effect effect;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Ripple);
            int type = array.getInt(0, 1);
            boolean enable = array.getBoolean(2, true);
            if (enable) {
                effect = create(type, context);
            } else {
                effect = getNoEffect();
            }
            effect.applyAttributes(attrs);
            array.recycle();
        } else {
            effect = getNoEffect();
        }
        effect.applyAttributes(attrs);
        return effect;
    }

    protected static Effect getNoEffect() {
        return NONE;
    }

    /**
     * Unknown type values fall back to the shared no-op rather than failing.
     */
    protected static Effect create(int type, Context context) {
        Effect effect;
        switch (type) {
            case 1:
                effect = new RippleEffect(context);
                break;
            case 2:
                effect = new ScaleEffect(context);
                break;
            default:
                effect = getNoEffect();
                break;
        }
        return effect;
    }

    protected void beforeDraw(Canvas canvas) {
        // Pre-Draw
    }

    protected void afterDraw(Canvas canvas) {
        // Post-Draw
    }

    protected void beforeDispatchDraw(Canvas canvas) {
        // Pre-Draw
    }

    protected void afterDispatchDraw(Canvas canvas) {
        // Post-Draw
    }

    protected abstract void onTouch(float x, float y);

    /**
     * Held weakly so the effect never keeps its host view alive; getListener yields null if none
     * was set or it was collected.
     */
    private WeakReference<EffectListener> listenerRef;

    public EffectListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setListener(EffectListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected abstract void applyAttributes(AttributeSet attrs);

    protected abstract void onBoundsChanged(int left, int top, int right, int bottom);

    protected abstract boolean onStateChanged(int[] state);

    protected interface EffectListener {

        void onEffectInvalidated(Effect effect);

    }

}
