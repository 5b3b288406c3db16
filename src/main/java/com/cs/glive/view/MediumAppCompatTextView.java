/*
 * AppCompatTextView that uses the app's shared medium typeface, set by both inflating
 * constructors.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cs.glive.common.constant.AppConstants;

public class MediumAppCompatTextView extends AppCompatTextView {

    public MediumAppCompatTextView(Context context) {
        this(context, null);
    }

    public MediumAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs, context, 0);
    }

    public MediumAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(attrs, context, defStyleAttr);
    }

    /**
     * The attribute set and style arguments are not read; only the typeface is applied.
     */
    private void applyTypeface(AttributeSet attrs, Context context, int defStyleAttr) {
        setTypeface(AppConstants.mediumTypeface);
    }
}
