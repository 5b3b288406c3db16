package com.cs.glive.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * The platform number wheel with the selector's font size and its own change listener.
 */
public class CustomNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    private int wheelItemCount = 3;
    private boolean scaleFontSize = true;

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(CustomNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * The text size of the numbers, in px.
     */
    public void setFontSize(int px) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            setTextSize(px);
        }
        invalidate();
    }

    /**
     * The number of values the wheel shows; the platform wheel shows three.
     */
    public void setWheelItemCount(int count) {
        wheelItemCount = count;
    }

    /**
     * Whether values away from the middle are drawn smaller.
     */
    public void setmScaleFontSize(boolean scale) {
        scaleFontSize = scale;
    }
}
