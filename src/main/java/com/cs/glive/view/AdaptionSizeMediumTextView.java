/*
 * Shrinks its text until it fits on one line. The constructor registers the view as a global
 * layout listener. Each layout pass that still finds more than one line lowers the size by one
 * pixel, which requests another layout and repeats the check.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

public class AdaptionSizeMediumTextView extends MediumTextView implements ViewTreeObserver.OnGlobalLayoutListener {
    public AdaptionSizeMediumTextView(Context context) {
        this(context, null);
    }

    public AdaptionSizeMediumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptionSizeMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (getLineCount() > 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
        }
    }
}
