/*
 * Shows a centered confirm dialog built from a ConfirmParams builder. Callers chain setters and
 * call show, which creates a new ConfirmDialog, hands it the params and shows it under TAG.
 * setupViews copies each set value into the inflated layout, treating a resource id of 0 or an
 * empty sub text as unset so the layout's own content stays. Both buttons go through onClick,
 * which dismisses first and then calls the matching ConfirmListener method if one was given.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DimenUtils;

public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = ConfirmDialog.class.getSimpleName();

    private ConfirmParams params;


    /**
     * Builder for the dialog's content. Every setter returns this for chaining, and int fields
     * default to 0, which setupViews reads as "keep the layout's value". The getters are private,
     * so only the enclosing dialog reads them.
     */
    public static class ConfirmParams {
        private int iconRes;
        private int titleRes;
        private int contentRes;
        private String subContent;
        private int positiveRes;
        private int negativeRes;
        private ConfirmListener listener;
        private DialogInterface.OnKeyListener keyListener;

        public ConfirmParams setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ConfirmParams setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public ConfirmParams setContentRes(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public ConfirmParams setSubContent(String subContent) {
            this.subContent = subContent;
            return this;
        }

        public ConfirmParams setPositiveRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public ConfirmParams setNegativeRes(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public ConfirmParams setListener(ConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfirmParams setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        private int getIconRes() {
            return iconRes;
        }

        private int getTitleRes() {
            return titleRes;
        }

        private int getContentRes() {
            return contentRes;
        }

        private String getSubContent() {
            return subContent;
        }

        private int getPositiveRes() {
            return positiveRes;
        }

        private int getNegativeRes() {
            return negativeRes;
        }

        private ConfirmListener getListener() {
            return listener;
        }

        private DialogInterface.OnKeyListener getKeyListener() {
            return keyListener;
        }

        /**
         * Each call builds a new dialog instance, so calling show twice on the same params shows
         * two dialogs sharing one params object.
         */
        public void show(FragmentManager fm) {
            showWithParams(fm, this);
        }
    }

    /**
     * Params are set before show because setupViews reads them without a null check.
     */
    private static void showWithParams(FragmentManager fm, ConfirmParams params) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setParams(params);
        dialog.show(fm, TAG);
    }

    public void setParams(ConfirmParams params) {
        this.params = params;
    }

    @Override
    public void setupViews() {
        if (params.getIconRes() != 0) {
            ImageView view = findView(R.id.image);
            view.setImageResource(params.getIconRes());
        }
        if (params.getTitleRes() != 0) {
            TextView view = findView(R.id.title);
            view.setText(params.getTitleRes());
        }
        if (params.getContentRes() != 0) {
            TextView view = findView(R.id.content);
            view.setText(params.getContentRes());
        }
        // The sub content view is only ever made visible here; with null or empty text its
        // visibility stays as the layout defines it.
        TextView subContentView = findView(R.id.sub_content);
        if (!TextUtils.isEmpty(params.getSubContent())) {
            subContentView.setText(params.getSubContent());
            subContentView.setVisibility(View.VISIBLE);
        }
        // The click listener is attached whether or not custom text is given, so with positiveRes
        // 0 the button keeps its layout text and still calls onPositive.
        TextView positiveView = findView(R.id.positive);
        positiveView.setOnClickListener(this);
        if (params.getPositiveRes() != 0) {
            positiveView.setText(params.getPositiveRes());
        }
        TextView negativeView = findView(R.id.negative);
        negativeView.setOnClickListener(this);
        if (params.getNegativeRes() != 0) {
            negativeView.setText(params.getNegativeRes());
        } else {
            // No negative button text: collapse it to a small spacer
            ViewGroup.LayoutParams layoutParams = negativeView.getLayoutParams();
            // The collapsed button keeps its click listener, so a tap on the 10 dp strip still
            // dismisses and calls onNegative.
            layoutParams.height = DimenUtils.dp2px(10.0f);
            negativeView.setLayoutParams(layoutParams);
        }

        // dialog is the BaseDialogFragment field; key handling is replaced only when a key
        // listener was supplied.
        if (params.getKeyListener() != null) {
            dialog.setOnKeyListener(params.getKeyListener());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Width leaves 48 dp in total for side margins: if dp2px(48) gives 144 px on a 1080 px
        // wide screen, the dialog is 936 px wide.
        return createDialog(R.layout.dialog_withdraw_common, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setGravity(Gravity.CENTER)
                .setWidth(DimenUtils.screenWidth - DimenUtils.dp2px(48.0f))
                .setCancelOnTouchOutside(true));
    }

    @Override
    public void onClick(View v) {
        // In both branches dismissal is requested before the listener runs; any other view id
        // falls through with no effect.
        switch (v.getId()) {
            case R.id.negative: {
                dismiss();
                if (params.getListener() != null) {
                    params.getListener().onNegative();
                }
                break;
            }
            case R.id.positive: {
                dismiss();
                if (params.getListener() != null) {
                    params.getListener().onPositive();
                }
                break;
            }
        }
    }

    /**
     * Callback for the two buttons; with a null listener, clicks only dismiss.
     */
    public interface ConfirmListener {
        void onPositive();

        void onNegative();
    }
}
