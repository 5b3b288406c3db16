/*
 * A deprecated alias of EffectRelativeLayout. Without attributes it ends up with the no-op effect,
 * because fromAttributes returns it for null.
 */
package com.cs.glive.view.effect;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class RippleRelativeLayout extends EffectRelativeLayout {

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
