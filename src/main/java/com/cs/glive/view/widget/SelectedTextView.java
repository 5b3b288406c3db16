/*
 * A TextView that always reports itself as selected, whatever setSelected was given.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SelectedTextView extends TextView{

	
	public SelectedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedTextView(Context context) {
		super(context);
	}
	
	/**
	 * Overrides the stored state, so setSelected(false) does not change this result.
	 */
	@Override
	public boolean isSelected() {
		return true;
	}

}
