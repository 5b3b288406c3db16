/*
 * A RelativeLayout subclass that adds no behaviour of its own; it only passes its XML construction
 * arguments through to RelativeLayout.
 */
package com.cs.glive.app.multiunion.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MultiContributeLayout extends RelativeLayout {

    public MultiContributeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiContributeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
