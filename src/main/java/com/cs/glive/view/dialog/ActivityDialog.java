/*
 * Wraps Dialog so that show and dismiss do nothing while the owning Activity is no longer alive,
 * except in the test environment. It can also finish that Activity when the dialog is dismissed.
 * The nested Builder puts a caller-supplied content view into a full-size RelativeLayout. It then
 * wires optional positive and negative views to report their DialogInterface button constant to a
 * listener and to dismiss the dialog.
 */
package com.cs.glive.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.SystemHelper;

public class ActivityDialog extends Dialog {
    /**
     * Kept so show and dismiss can check, and possibly finish, the hosting Activity; with any
     * other Context type both steps are skipped.
     */
    private Context context;
    private boolean finishOnDismiss;

    public ActivityDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ActivityDialog setFinishOnDismiss(boolean finishOnDismiss) {
        this.finishOnDismiss = finishOnDismiss;
        return this;
    }

    @Override
    public void show() {
        // The liveness check is bypassed when TestServerConfig.testEnv is set and for non-Activity
        // contexts; otherwise a dead Activity turns show into a no-op.
        if (!TestServerConfig.testEnv && context != null && context instanceof Activity
                && !SystemHelper.isActivityAlive((Activity) context)) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Same check as show: with a dead Activity the dialog is not dismissed and the Activity is
        // not finished.
        if (!TestServerConfig.testEnv && context != null && context instanceof Activity
                && !SystemHelper.isActivityAlive((Activity) context)) {
            return;
        }
        // The Activity is finished before super.dismiss, and only when the context is an Activity
        // and setFinishOnDismiss(true) was called.
        if (context != null && context instanceof Activity && finishOnDismiss) {
            ((Activity) context).finish();
        }
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        private View contentView;

        private View positiveView;
        private OnClickListener positiveListener;

        private View negativeView;
        private OnClickListener negativeListener;

        private RelativeLayout rootLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(View view, OnClickListener onClickListener) {
            this.positiveView = view;
            this.positiveListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(View view, OnClickListener onClickListener) {
            this.negativeView = view;
            this.negativeListener = onClickListener;
            return this;
        }

        /**
         * Each call builds a new dialog from the stored views; setContent should come first, since
         * the content view is added straight into the root layout.
         */
        public ActivityDialog create() {
            final ActivityDialog dialog = new ActivityDialog(context, R.style.Dialog);
            rootLayout = new RelativeLayout(context);
            dialog.addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rootLayout.addView(contentView);
            dialog.setContentView(rootLayout);

            if (positiveView != null) {
                // The caller's listener runs first with BUTTON_POSITIVE and the dialog is
                // dismissed afterwards, so the listener cannot keep it open; a null listener still
                // dismisses.
                positiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }

            // Mirrors the positive case, reporting BUTTON_NEGATIVE.
            if (negativeView != null) {
                negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
            return dialog;
        }
    }

}
