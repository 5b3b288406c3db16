/*
 * A deprecated alias of EffectCheckBox that offers only the constructor taking XML attributes.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleCheckBox extends EffectCheckBox {

    public RippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
