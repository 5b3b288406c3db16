/*
 * Builds a dialog from the pay SDK's load layout, tints its spinner with the colour passed in, and
 * keeps the message view so the text can change while it shows.
 */
package com.tortetix.gomopay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetix.gomopay.R;

/** The pay SDK's waiting dialog: a spinner in the given colour and a message. */
public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public ProgressDialog(Activity activity, int color) {
        super(activity);
        setContentView(R.layout.gogame_pay_load_dialog);
        // Looked up after setContentView, since before it the dialog has no views to find.
        messageView = (TextView) findViewById(R.id.tv_load_dialog);
        ((ProgressBar) findViewById(R.id.pb_load)).setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
