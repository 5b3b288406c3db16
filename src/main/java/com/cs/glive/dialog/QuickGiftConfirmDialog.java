/*
 * Asks the user to confirm a gift at a given price, with a checkbox row. showDialog passes the
 * price through the fragment arguments, shows the dialog and logs a show event. setupViews formats
 * the price into the tip text. The checkbox state lives in notTipsChecked and is handed to the
 * Listener on both OK and Cancel, after which the dialog closes.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class QuickGiftConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "com.cs.glive.dialog.x";

    /**
     * Toggled by the not_tips row. It starts false, matching the unchecked icon set in
     * onAfterInit.
     */
    private boolean notTipsChecked;

    private ImageView checkIcon;

    private Listener listener;

    public static void showDialog(FragmentManager fragmentManager, long price, Listener listener) {
        QuickGiftConfirmDialog fragment = new QuickGiftConfirmDialog();
        // The listener goes straight into the field, while the price goes into the arguments
        // bundle that setupViews reads.
        fragment.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putLong("price", price);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, TAG);

        // The event tab is "2" when isValidState() is true and "1" otherwise.
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_cheap_gift_pop_show").setTab(isValidState() ? "2" : "1"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The width is 308dp when isValidState() is true, otherwise the screen width minus 52dp.
        return createDialog(R.layout.dialog_quick_gift_confirm, new BaseDialogFragment.DialogConfig()
                .setTheme(R.style.NormalDialog)
                .setCancelOnTouchOutside(true)
                .setWidth(isValidState() ? ScreenUtil.dpToPx(308) : ScreenUtil.screenWidth - ScreenUtil.dpToPx(52)));
    }

    @Override
    public void setupViews() {
        Bundle arguments = getArguments();
        long price = arguments.getLong("price");
        checkIcon = (ImageView) findView(R.id.not_tips_icon);

        TextView tips = (TextView) findView(R.id.tips);
        String info = getString(R.string.quick_gift_confirm_tips);
        // The string resource is used as a format pattern, with the price as its one argument.
        tips.setText(String.format(info, price));

        tips.setOnClickListener(this);
        findView(R.id.not_tips_lay).setOnClickListener(this);
        findView(R.id.btn_ok).setOnClickListener(this);
        findView(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onAfterInit() {
        checkIcon.setImageResource(R.drawable.ic_checkbox_small_close);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.not_tips_lay) {
            // Each tap flips the flag and swaps the icon to match.
            notTipsChecked = !notTipsChecked;
            checkIcon.setImageResource(notTipsChecked ? R.drawable.ic_checkbox_small_yes : R.drawable.ic_checkbox_small_close);
        } else if (viewId == R.id.btn_ok) {
            if (listener != null) {
                // The listener is told before the dialog is dismissed; with no listener the dialog
                // simply closes.
                listener.onConfirm(notTipsChecked);
            }
            dismiss();
        } else if (viewId == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(notTipsChecked);
            }
            dismiss();
        }
    }

    public interface Listener {
        void onConfirm(boolean notTipsChecked);

        void onCancel(boolean notTipsChecked);
    }
}
