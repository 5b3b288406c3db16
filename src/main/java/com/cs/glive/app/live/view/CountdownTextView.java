/*
 * AppCompatTextView with only the two XML inflation constructors and no behavior of its own.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountdownTextView extends AppCompatTextView {

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
