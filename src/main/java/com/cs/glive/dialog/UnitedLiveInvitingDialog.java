/*
 * Shows the sending anchor's side of a united-live invitation. It displays both avatars, a
 * 15-second countdown and two buttons, then a result panel once the invitation is rejected or
 * unanswered. Showing the dialog calls forwardUnionInvite on the hosting LivePublisherActivity and
 * starts the countdown. onTick rewrites the remaining seconds, and onFinish cancels the invite and
 * switches to the no-answer result. onRejected is public for callers that receive a rejection; it
 * stops the timer and shows the reason. The answered flag, set by either result, decides whether
 * cancelling the dialog still sends forwardUnionAck.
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
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.MediumTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * 主播端发送连麦直播连麦邀请弹窗界面
 */
public class UnitedLiveInvitingDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "ae";

    private View invitingPanel;
    private View noResultPanel;

    private TextView inviteTime;
    private MediumTextView cancelButton;
    private MediumTextView againButton;

    private TextView waitAnswerText;
    private TextView resultText;

    private ImageView sendAnchorHead;
    private ImageView receiveAnchorHead;

    private CountDownTimer countDownTimer;
    /**
     * Set by onRejected and onNoAnswer; once true, onCancel no longer sends an acknowledgement to
     * the receiver.
     */
    private boolean answered;
    /**
     * Receiving anchor's id from the arguments; the forwardUnionInvite and forwardUnionAck calls
     * all target it.
     */
    private String receiverId;

    /**
     * Both summaries must be non-null because their getters are called directly; the sender gives
     * name and avatar, the receiver gives id, name and avatar.
     */
    public static UnitedLiveInvitingDialog newInstance(LiveRoomSummary summary, LiveRoomSummary receiver) {
        UnitedLiveInvitingDialog fragment = new UnitedLiveInvitingDialog();
        Bundle arguments = new Bundle();
        arguments.putString("SEND_INVITE_USER_NAME", summary.getAnchorName());
        arguments.putString("SEND_INVITE_USER_HEAD", summary.getAnchorHeadPic());
        arguments.putString("RECEIVE_INVITE_USER_ID", receiver.getAnchorId());
        arguments.putString("RECEIVE_INVITE_USER_NAME", receiver.getAnchorName());
        arguments.putString("RECEIVE_INVITE_USER_HEAD", receiver.getAnchorHeadPic());

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_united_live_inviting,
                new DialogConfig().setTheme(R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ScreenUtil.screenWidth));
    }

    @Override
    public void setupViews() {
        invitingPanel = findView(R.id.united_live_inviting);
        noResultPanel = findView(R.id.united_live_no_result);

        inviteTime = (TextView) findView(R.id.invite_time);
        cancelButton = (MediumTextView) findView(R.id.invite_cancle);
        againButton = (MediumTextView) findView(R.id.invite_again);

        waitAnswerText = (TextView) findView(R.id.wait_answer);
        resultText = (TextView) findView(R.id.invite_result);

        sendAnchorHead = (ImageView) findView(R.id.send_invite_anchor);
        receiveAnchorHead = (ImageView) findView(R.id.receive_invite_anchor);

        cancelButton.setMask(R.drawable.btn_follow);
        againButton.setMask(R.drawable.btn_follow);
    }

    @Override
    public void onAfterInit() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            String sendHeadUrl = arguments.getString("SEND_INVITE_USER_HEAD");
            String receiveHeadUrl = arguments.getString("RECEIVE_INVITE_USER_HEAD");
            receiverId = arguments.getString("RECEIVE_INVITE_USER_ID");
            ImageLoader.loadRoundedObjectImage(getActivity(), sendHeadUrl,
                    R.drawable.circle_avatar_default, sendAnchorHead, ScreenUtil.dpToPx(60.0F));
            ImageLoader.loadRoundedObjectImage(getActivity(), receiveHeadUrl,
                    R.drawable.circle_avatar_default, receiveAnchorHead, ScreenUtil.dpToPx(60.0F));
        }
        // The label starts at 15s until the first tick replaces it with the computed remainder.
        inviteTime.setText(15 + "s" + getResources().getString(R.string.united_live_inviting_remains));
        // Reads the arguments again without a null check, so this dialog needs the arguments that
        // newInstance sets.
        waitAnswerText.setText(getResources().getString(R.string.united_live_inviting_title,
                getArguments().getString("RECEIVE_INVITE_USER_NAME")));
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.logError(TAG, "millisUntilFinished:" + millisUntilFinished);
                if (null != getActivity()) {
                    // Integer division truncates, e.g. 9999ms left shows 9s; the label is updated
                    // only while the fragment has an activity.
                    inviteTime.setText((millisUntilFinished / 1000) + "s "
                            + getActivity().getResources().getString(R.string.united_live_inviting_remains));
                }
            }

            @Override
            public void onFinish() {
                // On timeout the activity cancels the invite first, then the result panel switches
                // to no answer.
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) getActivity()).cancelUnionInvite();
                }
                UnitedLiveInvitingDialog.this.onNoAnswer();
            }
        };
    }

    @Override
    public void onAfterShow() {
        cancelButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        startCountdown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.logError("UnitedLiveInvitingDialogFragment", "onDismiss");
        // Stops the countdown however the dialog closes, so onFinish cannot call cancelUnionInvite
        // afterwards.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel sends an empty acknowledgement to the receiver, closes the dialog and then
            // ends the union session on the activity.
            case R.id.invite_cancle:
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) getActivity()).forwardUnionAck(receiverId, "");
                }
                UnitedLiveInvitingDialog.this.dismiss();
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) getActivity()).endUnionSession();
                }
                EventTracker.getInstance().track(new AnalyticsEvent("c000_pk_invite_cancel"));
                break;

            // Unlike cancel, this button sends no acknowledgement; it only closes the dialog and
            // ends the session.
            case R.id.invite_again:
                UnitedLiveInvitingDialog.this.dismiss();
                if (null != getActivity() && getActivity() instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) getActivity()).endUnionSession();
                }
                EventTracker.getInstance().track(new AnalyticsEvent("c000_groupinv_other"));
                break;

            default:
                break;
        }
    }

    /**
     * The invite is forwarded before the timer starts, so the 15 seconds measure the wait for an
     * answer.
     */
    private void startCountdown() {
        if (null != getActivity() && getActivity() instanceof LivePublisherActivity) {
            ((LivePublisherActivity) getActivity()).forwardUnionInvite(receiverId);
        }
        countDownTimer.start();
    }

    /**
     * The reason must not be null, since switching on a null String throws NullPointerException;
     * "union_reject_reason_interact" gets its own message and tracking value "3", and every other
     * reason, listed or not, shows the refusal text with the receiver's name and value "1".
     */
    public void onRejected(String unionRejectReason) {
        answered = true;
        // Cancelling the timer keeps onFinish from later replacing the rejection with the
        // no-answer result.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        String resultStr = null;
        switch (unionRejectReason) {
            case "union_reject_reason_interact":
                resultStr = getString(R.string.united_living_interactive_now);
                EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_result").setValue("3"));
                break;
            case "union_reject_reason_landscape_live":
            case "union_reject_reason_click":
            case "union_reject_reason_close_live":
            default:
                resultStr = getString(R.string.united_live_refuse, getArguments().getString("RECEIVE_INVITE_USER_NAME"));
                EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_result").setValue("1"));
                break;

        }
        resultText.setText(resultStr);
        // Swaps the inviting panel for the result panel; the dialog stays open until the user
        // closes it.
        invitingPanel.setVisibility(View.INVISIBLE);
        noResultPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the timer's onFinish and also public; setting answered means a later cancel
     * sends no acknowledgement.
     */
    public void onNoAnswer() {
        answered = true;

        String resultStr = getString(R.string.united_live_no_answer, getArguments().getString("RECEIVE_INVITE_USER_NAME"));
        resultText.setText(resultStr);
        invitingPanel.setVisibility(View.INVISIBLE);
        noResultPanel.setVisibility(View.VISIBLE);
        EventTracker.getInstance().track(new AnalyticsEvent("t000_pk_invite_result").setValue("2"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LogUtils.logError("UnitedLiveInvitingDialogFragment", "onCancel");
        // A cancel before any result sends an empty acknowledgement to the receiver; after a
        // result nothing is sent.
        if (!answered && null != getActivity() && getActivity() instanceof LivePublisherActivity) {
            ((LivePublisherActivity) getActivity()).forwardUnionAck(receiverId, "");
        }
    }

    public boolean isAnswered() {
        return answered;
    }
}
