/*
 * Ripple text view that uses the shared medium typeface and lets a layout attribute turn the
 * ripple effect on or off.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.view.effect.RippleTextView;

public class MediumTextView extends RippleTextView {

    public MediumTextView(Context context) {
        this(context, null);
    }

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs, context, 0);
    }

    public MediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs, context, defStyleAttr);
    }

    private void applyCustomFont(AttributeSet attrs, Context context, int defStyleAttr) {
        // defStyleAttr is passed through so a theme style can supply the flag; index 0 is the
        // first MediumTextView attribute, and effects stay on when it is not set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediumTextView, defStyleAttr, 0);
        boolean effectEnable = a.getBoolean(0, true);
        a.recycle();

        setEffectEnabled(effectEnable);
        setTypeface(AppConstants.mediumTypeface);
    }
}
