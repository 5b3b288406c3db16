/*
 * A deprecated alias of EffectButton; its one-argument constructor passes null attributes to the
 * two-argument one.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleButton extends EffectButton {
    public RippleButton(Context context) {
        this(context, null);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
