/*
 * Shows a centred guide inviting the user to make a first recharge, and records a show event when
 * it is opened. The tips text is rendered from an HTML string resource. Tapping the send button
 * records a click event, asks the host's presenter to open recharge and closes the dialog.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DimenUtils;

public class FirstRechargeGuideDialog extends BaseDialogFragment implements View.OnClickListener {

    public static void showDialog(FragmentManager fragmentManager) {
        new FirstRechargeGuideDialog().show(fragmentManager, "FirstRechargeGuideDialogFragment");
        // The show event is recorded when show() is requested, right after the fragment
        // transaction is issued.
        StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_first_gift_show"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The width leaves 24dp on each side: on a 1080px screen at density 3, dpToPx(48) is 144,
        // giving 936px.
        return createDialog(R.layout.dialog_first_recharge_guide, new
                DialogConfig()
                .setTheme(R.style.NormalDialog)
                .setGravity(Gravity.CENTER)
                .setWidth(DimenUtils.screenWidth - DimenUtils.dpToPx(48.0F))
                .setCancelOnTouchOutside(true));
    }

    @Override
    public void setupViews() {
        TextView tips = (TextView) findView(R.id.tips);
        String tipsStr = getString(R.string.first_recharge_guide_tips);
        tips.setText(Html.fromHtml(tipsStr));
    }

    @Override
    public void onAfterShow() {
        findView(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("c000_first_gift_show_click"));
                openRechargePage();
                // The recharge page is requested before dismiss(), while the fragment still has
                // its activity.
                dismiss();
                break;
        }
    }

    private void openRechargePage() {
        // If the host is not a LiveViewHost, no recharge page opens, but the dialog still closes.
        if (getActivity() instanceof LiveViewHost) {
            ((LiveViewHost) getActivity()).getPresenter().openRecharge();
        }
    }
}
