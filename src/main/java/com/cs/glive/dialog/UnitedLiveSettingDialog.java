/*
 * Bottom sheet for the union live setting, with an on/off switch, an invite button, a rules tip
 * panel and a history entry. The initial switch state comes from the arguments. Each toggle
 * updates the icon at once but sends the new state to the server through a handler 1.5 seconds
 * later, and onDismiss sends any still pending update immediately. The dialog built in
 * onCreateDialog is kept and returned again, which is why onDismiss puts the tip panel and explain
 * button back in their closed look.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.config.UnionConfig;
import com.cs.glive.app.live.view.UnionLiveTimeSettingLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.effect.RippleTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class UnitedLiveSettingDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = UnitedLiveSettingDialog.class.getSimpleName();

    private static final String KEY_OPEN_UNITED_LIVE = "is_open_united_live";

    private RippleTextView inviteButton;
    private RippleImageView switchButton;
    private RippleImageView explainButton;
    private RippleImageView historyButton;
    private View tipsLayout;
    private View fakeTipsLayout;
    private boolean unitedOpen;

    private UnionLiveTimeSettingLayout timeSettingLayout;

    public static UnitedLiveSettingDialog newInstance(boolean isOpen) {
        UnitedLiveSettingDialog dialog = new UnitedLiveSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_UNITED_LIVE, isOpen);
        dialog.setArguments(bundle);
        // The start click event is tracked when the instance is created, before it is shown.
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_start_click"));
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // dialog is the base class field; once created it is returned as is, so the layout and its
        // views are not rebuilt on later creations.
        if (dialog != null){
            return dialog;
        }
        return createDialog(R.layout.dialog_united_live_setting, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtil.screenWidth));
    }

    @Override
    public void setupViews() {
        inviteButton = findView(R.id.united_live_invite);
        switchButton = findView(R.id.united_live_switch);
        tipsLayout = findView(R.id.united_live_tips_layout);
        fakeTipsLayout = findView(R.id.fake_united_live_tips_layout);
        explainButton = findView(R.id.iv_explain);
        historyButton = findView(R.id.iv_unite_history);
        inviteButton.setRippleMaxRadius(ScreenUtil.dp2px(60f));

        timeSettingLayout = findView(R.id.layout_union_live_time_setting);
    }

    @Override
    public void onAfterInit() {
        // The handler must exist before any toggle, because toggleSwitch uses it without a null
        // check. Without arguments, unitedOpen keeps its current value, which is false for a new
        // instance.
        reportHandler = new UnionLiveHandler(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            unitedOpen = bundle.getBoolean(KEY_OPEN_UNITED_LIVE);
        }
        setSwitchState(unitedOpen);

        Activity activity = getActivity();
        if (activity != null && activity instanceof LivePublisherActivity) {
            ((LivePublisherActivity) activity).resetUnionState();
        }
    }

    @Override
    public void onAfterShow() {
        // Click listeners are attached only here, once the dialog is shown.
        inviteButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        explainButton.setOnClickListener(this);
        fakeTipsLayout.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.united_live_invite:
                onInvite();
                break;
            case R.id.united_live_switch:
                toggleSwitch();
                break;
            case R.id.iv_explain:
                // Each tap flips the tips between visible and invisible and the explain icon
                // between full and 0.4 alpha.
                boolean isShow = tipsLayout.getVisibility() != View.VISIBLE;
                tipsLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                explainButton.setAlpha(explainButton.getAlpha() == 1f ? 0.4f : 1f);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_rule_click"));
                break;
            case R.id.iv_unite_history:
                UnitedLiveHistoryDialog.newInstance().show(getFragmentManager(), "ULHistoryDialogFragment");
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_history_click"));
                break;
            case R.id.fake_united_live_tips_layout:
                // Tapping this area dismisses only while the tips are hidden; while they are shown
                // the tap is ignored.
                if (tipsLayout.getVisibility() != View.VISIBLE) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (tipsLayout != null && tipsLayout.getVisibility() == View.VISIBLE) {
            tipsLayout.setVisibility(View.INVISIBLE);
        }
        if (explainButton != null && explainButton.getAlpha() != 1f) {
            explainButton.setAlpha(1f);
        }

        // hasMessages(0) is true when a toggle has not been sent yet. For example, toggles at 0 s
        // and 1 s followed by a dismiss at 2 s cancel the message due at 2.5 s and send the final
        // state now.
        if (reportHandler != null) {
            boolean needReport = reportHandler.hasMessages(0);
            reportHandler.removeCallbacksAndMessages(null);
            if (needReport) {
                AnchorApi.setSwitch("UNION_LIVE", unitedOpen, null);
            }
        }
    }

    private void onInvite() {
        dismiss();
        if (getActivity() != null && getActivity() instanceof LivePublisherActivity) {
            ((LivePublisherActivity) getActivity()).setUnionMode(UnionConfig.getDuration() / 60);
            ((LivePublisherActivity) getActivity()).endUnionSession();
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_invite_click"));
    }

    /**
     * Requires switchButton from setupViews. The state is stored first so the icon is always
     * picked from the current unitedOpen.
     */
    public void setSwitchState(boolean open) {
        unitedOpen = open;
        switchButton.setImageResource(unitedOpen ?
                R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
    }

    public boolean toggleSwitch() {
        boolean open = !unitedOpen;
        setSwitchState(open);
        // Delay the server update so rapid toggles send only the final state
        reportHandler.removeCallbacksAndMessages(null);
        // Each toggle drops the queued message and posts a new one, so after two toggles within
        // 1.5 s only one message remains, due 1.5 s after the second.
        reportHandler.sendEmptyMessageDelayed(0, 1500);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("s000_pk_switch_state").setExtra(String.valueOf(unitedOpen)));
        return unitedOpen;
    }

    public boolean isUnitedOpen() {
        return unitedOpen;
    }


    private UnionLiveHandler reportHandler;

    /**
     * Holds the dialog only through a WeakReference, so a queued message does not keep the dialog
     * reachable; if the dialog has been collected, the message is dropped.
     */
    private static class UnionLiveHandler extends Handler {

        private WeakReference<UnitedLiveSettingDialog> dialogRef;

        public UnionLiveHandler(UnitedLiveSettingDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            UnitedLiveSettingDialog realDialog = dialogRef == null ? null : dialogRef.get();
            if (realDialog == null) {
                return;
            }
            if (msg.what == 0) {
                // The state is read when the message is handled, not when it was posted, so it is
                // the value after the latest toggle.
                AnchorApi.setSwitch("UNION_LIVE", realDialog.unitedOpen, null);
            }
        }
    }
}
