/*
 * Builds one input row of a bank card form. The constructor reads bank_icon, bank_hint and
 * bank_needNum from XML and inflates layout_bank_card_item into itself. It then shows or hides the
 * icon, sets the hint and optionally limits input to digits. getContent returns the text as typed.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;

public class BankCardItemLayout extends LinearLayout {

    private EditText contentInput;

    public BankCardItemLayout(Context context) {
        this(context, null);
    }

    public BankCardItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankCardItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.BankCardItemLayout, defStyleAttr, 0);
        int iconRes = typedArray.getResourceId(R.styleable.BankCardItemLayout_bank_icon, 0);
        String hint = typedArray.getString(R.styleable.BankCardItemLayout_bank_hint);
        boolean needNum = typedArray.getBoolean(R.styleable.BankCardItemLayout_bank_needNum, false);
        LayoutInflater.from(context).inflate(R.layout.layout_bank_card_item, this);
        ImageView icon = (ImageView) findViewById(R.id.iv_icon);
        contentInput = (EditText) findViewById(R.id.et_content);
        // A resource id of 0 means no icon was given, so the image view is hidden.
        if (iconRes == 0) {
            icon.setVisibility(GONE);
        } else {
            icon.setImageResource(iconRes);
        }

        // Without a hint attribute, the inflated layout's own hint stays.
        if (!TextUtils.isEmpty(hint)) {
            contentInput.setHint(hint);
        }

        // TYPE_CLASS_NUMBER replaces the input type, giving a digit keyboard with no sign or
        // decimal point.
        if (needNum) {
            contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Returns the raw text, empty when nothing was typed, with no trimming or validation.
     */
    public String getContent() {
        return contentInput.getText().toString();
    }
}
