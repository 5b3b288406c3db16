/*
 * A deprecated alias of EffectConstraintLayout. Each of its three constructors forwards straight
 * to the matching superclass constructor and adds no behaviour of its own.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleConstraintLayout extends EffectConstraintLayout {
    public RippleConstraintLayout(Context context) {
        super(context);
    }

    public RippleConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
