/*
 * A deprecated alias of EffectLinearLayout; its single-argument constructor delegates with null
 * attributes, adding nothing else.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleLinearLayout extends EffectLinearLayout {
    public RippleLinearLayout(Context context) {
        this(context, null);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
