/*
 * Bottom sheet for asking to link mic with the anchor, or cancelling that request. The number of
 * pending requests passed to showLinkMicRequest sets the starting requestState, which decides the
 * tips text and the button's look. The click handler then moves through the states, calling
 * applyLinkMic or cancelLinkMic on a LivePlayerActivity host and tracking an event.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ActionThrottle;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class LinkMicRequestDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "k";
    private static final String LINK_MIC_REQUESTING_NUMBER = "link_mic_requesting_number";

    private TextView actionButton;
    private TextView tipsView;

    /**
     * Read from the arguments in setupViews. Only its sign matters: any value above zero starts in
     * state 1.
     */
    private int requestingNumber = 0;
    // 0: not requested yet, 1: a request is already pending, 2: requested from this dialog
    private int requestState = 0;

    public static LinkMicRequestDialog showLinkMicRequest(FragmentManager fm, int requestingNumber) {
        LinkMicRequestDialog dialog = new LinkMicRequestDialog();
        Bundle args = new Bundle();
        args.putInt(LINK_MIC_REQUESTING_NUMBER, requestingNumber);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_link_mic_request, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtil.screenWidth)
                .setCancelOnTouchOutside(true)
        );
    }

    @Override
    public void setupViews() {
        requestingNumber = getArguments().getInt(LINK_MIC_REQUESTING_NUMBER);
        // For example, 0 pending gives state 0 with the apply button, and 3 pending gives state 1
        // with the cancel button.
        requestState = requestingNumber > 0 ? 1 : 0;

        boolean isCancel = requestState == 1;
        // Views come from the Dialog here, not through findView.
        tipsView = dialog.findViewById(R.id.link_mic_request_tips);
        tipsView.setText(isCancel ? R.string.link_mic_request_tips2 : R.string.link_mic_request_tips1);
        actionButton = dialog.findViewById(R.id.link_mic_request_btn);
        actionButton.setText(isCancel ? R.string.cancel : R.string.apply_for_connection);
        actionButton.setTextColor(ContextCompat.getColor(getActivity(), isCancel ? R.color.textColorPrimary : R.color.white));
        actionButton.setBackgroundResource(isCancel ? R.drawable.selector_btn_cancel : R.drawable.selector_btn_follow);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when ActionThrottle refuses them or the fragment is no longer added,
        // which prevents double taps from sending two requests.
        if (!ActionThrottle.getInstance().tryAcquire() || !isAdded()) {
            return;
        }

        if (actionButton == v) {
            switch (requestState) {
                case 0:
                    // The UI switches to the cancel look in place and the dialog stays open, so a
                    // second tap lands in state 2.
                    tipsView.setText(R.string.link_mic_request_tips3);
                    actionButton.setText(R.string.cancel);
                    actionButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary));
                    actionButton.setBackgroundResource(R.drawable.selector_btn_cancel);
                    if (getActivity() != null && getActivity() instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) getActivity()).applyLinkMic();
                    }
                    // The state moves to 2 even when the host is not a LivePlayerActivity and no
                    // request was sent.
                    requestState = 2;
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_state_apply"));
                    break;
                case 1:
                    // A request from before this dialog opened is only dismissed here.
                    // cancelLinkMic is not called.
                    dismiss();
                    break;
                case 2:
                    // Cancels the request this dialog made, then closes.
                    if (getActivity() != null && getActivity() instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) getActivity()).cancelLinkMic();
                    }
                    dismiss();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_connect_state_cancel"));
                    break;
            }
        }
    }
}
