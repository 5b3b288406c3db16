/*
 * An EditText that keeps its cursor at the end of the text: whenever the selection collapses to a
 * caret anywhere, it is moved back to the end.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class VerifyCodeEditText extends AppCompatEditText {

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed caret is moved; a selected range is kept, so text can still be
        // highlighted.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
