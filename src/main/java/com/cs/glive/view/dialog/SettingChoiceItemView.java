/*
 * Ripple row whose children take no touches, so the row itself acts as a single tap target.
 */
package com.cs.glive.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cs.glive.view.effect.RippleLinearLayout;

public class SettingChoiceItemView extends RippleLinearLayout {

	public SettingChoiceItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	  	// intercept every touch so child views never receive it
    	return true;
    }
}
