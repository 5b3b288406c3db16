/*
 * A deprecated alias of EffectImageView; its single-argument constructor delegates with null
 * attributes.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleImageView extends EffectImageView {
    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
