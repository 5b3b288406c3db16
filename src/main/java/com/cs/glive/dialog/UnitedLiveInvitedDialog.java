/*
 * Asks the anchor who receives a united-live invitation to accept or decline, showing the
 * inviter's avatar and name from the fragment arguments. Once the dialog is shown, a 15-second
 * CountDownTimer runs. Accepting calls forwardUnionNotice on the hosting LivePublisherActivity.
 * Declining, or cancelling the dialog, calls forwardUnionUpdate with "union_reject_reason_click".
 * Each outcome tracks "t000_pk_invite_handle" with its own value: "0" for accept, "1" for decline
 * or cancel, "2" for timeout. Closing the dialog stops the timer.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.effect.RippleTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * 主播端接收连麦直播连麦邀请弹窗界面
 */
public class UnitedLiveInvitedDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "ad";

    /**
     * Created in onAfterInit, started in onAfterShow and cancelled in onDismiss, so it does not
     * fire after the dialog closes.
     */
    private CountDownTimer countDownTimer;

    private ImageView anchorHead;
    private TextView anchorName;
    private RippleTextView acceptButton;
    private RippleTextView declineButton;

    /**
     * Kept from onAfterInit because the click and cancel handlers need the inviter's anchor id;
     * null when newInstance got a null user.
     */
    private Bundle arguments;

    public static UnitedLiveInvitedDialog newInstance(UserInfo userInfo) {
        UnitedLiveInvitedDialog fragment = new UnitedLiveInvitedDialog();
        // Without a user no arguments are set, so the avatar and name views are left as inflated
        // and the accept, decline and cancel handlers skip the activity call.
        if (null != userInfo) {
            Bundle bundle = new Bundle();
            bundle.putString("anchor_name", userInfo.getDisplayName());
            bundle.putString("anchor_head", userInfo.getHeadPic());
            bundle.putString("anchor_id", userInfo.getUserId());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_united_live_invited,
                new DialogConfig().setTheme(R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ScreenUtil.screenWidth));
    }

    @Override
    public void setupViews() {
        anchorHead = (ImageView) findView(R.id.united_live_anchor_head);
        anchorName = (TextView) findView(R.id.united_live_anchor_name);
        acceptButton = (RippleTextView) findView(R.id.united_live_anchor_accept);
        declineButton = (RippleTextView) findView(R.id.united_live_anchor_decline);

        acceptButton.setMask(R.drawable.btn_follow);
        declineButton.setMask(R.drawable.btn_follow);
    }

    @Override
    public void onAfterInit() {
        arguments = getArguments();
        if (null != arguments) {
            String anchorHeadUrl = arguments.getString("anchor_head");
            String anchorNameStr = arguments.getString("anchor_name");
            ImageLoader.loadRoundedObjectImage(getActivity(), anchorHeadUrl,
                    R.drawable.circle_avatar_default, anchorHead, ScreenUtil.dpToPx(80.0F));
            // The inviter's name is inserted into the united_live_invited format string.
            anchorName.setText(getResources().getString(R.string.united_live_invited, anchorNameStr));
        }
        // Counts 15000ms in 1000ms steps; ticks do nothing, and only the finish closes the dialog
        // and records the timeout value "2".
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                UnitedLiveInvitedDialog.this.dismiss();
                EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_handle").setValue("2"));
            }
        };
    }

    @Override
    public void onAfterShow() {
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        // The timer starts only here, so the 15 seconds count from when the dialog is shown.
        countDownTimer.start();
        EventTracker.getInstance().track(new AnalyticsEvent("f000_groupinv_noti"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including button taps and the timeout's own
        // dismiss.
        super.onDismiss(dialog);
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press or a tap outside, is reported to the inviter as a click
        // rejection, like the decline button.
        super.onCancel(dialog);
        // Unlike onClick, where tracking always runs, here the event is tracked only when the host
        // is a LivePublisherActivity and arguments exist.
        if (null != getActivity() && getActivity() instanceof LivePublisherActivity && null != arguments) {
            ((LivePublisherActivity) getActivity()).forwardUnionUpdate(arguments.getString("anchor_id"),
                    "union_reject_reason_click");
            EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_handle").setValue("1"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.united_live_anchor_accept:
                // The answer is forwarded before the dismiss, whose onDismiss then cancels the
                // timer.
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity && null != arguments) {
                    ((LivePublisherActivity) getActivity()).forwardUnionNotice(arguments.getString("anchor_id"));
                }
                UnitedLiveInvitedDialog.this.dismiss();
                EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_handle").setValue("0"));
                break;

            case R.id.united_live_anchor_decline:
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity && null != arguments) {
                    ((LivePublisherActivity) getActivity()).forwardUnionUpdate(arguments.getString("anchor_id"),
                            "union_reject_reason_click");
                }
                UnitedLiveInvitedDialog.this.dismiss();
                EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_handle").setValue("1"));
                break;

            default:
                break;
        }
    }
}
