/*
 * Shows the end-of-broadcast summary: anchor id, new fans, a blurred head-icon background, and
 * stats loaded from LiveRoomApi. Tapping the refresh icon starts a one-second spin and a new
 * request; the stats are drawn only once the spin has ended and the response has arrived,
 * whichever comes last. Bank cards are loaded on setup and on each resume, and a tip linking to
 * the add-account screen appears only when none exist and CommonConfig.guardianShown is set. The
 * back key and the finish button both notify the DismissCallback and then finish the host
 * activity.
 */
package com.cs.glive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.WithdrawAddAccountActivity;
import com.cs.glive.api.BankCardApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.MediumTextView;

import java.util.ArrayList;

public class PublishDetailDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, ListCallback<BankCard>, LiveRoomApi.RoomDetailCallback {
    private TextView dateText;
    private TextView likesText;
    private TextView membersText;
    private TextView newFansText;
    private TextView diamondsText;
    private ImageView refreshIcon;

    /**
     * Created on the first refresh and reused; while it runs, responses are held in roomBean until
     * its end listener calls updateStats.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * The latest room detail response; it is cleared to null when a refresh starts, so the spin's
     * end does not redraw old stats.
     */
    private RoomBean roomBean;
    private View bankCardTipView;
    /**
     * True while a room-detail request started here is outstanding; refresh taps are ignored while
     * it is set.
     */
    private boolean loading = false;
    /**
     * End time supplied by the detail response, used when the room's own end time is not after its
     * start; reset to -1 on refresh.
     */
    private long fallbackTime;
    private DismissCallback callback;

    public static interface DismissCallback {
        void onDismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_publish_detail, new
                DialogConfig()
                .setTheme(R.style.dialog)
                .setCancelable(false));
    }

    @Override
    public void setupViews() {
        // The first load runs without the animator, so onSuccess applies the stats immediately.
        String roomId = getArguments().getString("room_id");
        if (!TextUtils.isEmpty(roomId)) {
            loading = true;
            LiveRoomApi.getRoomDetail(roomId, this);
        }
        MediumTextView tvEnd = (MediumTextView) findView(R.id.btn_finish);
        tvEnd.setEffectEnabled(false);
        tvEnd.setOnClickListener(this);
        TextView idText = (TextView) findView(R.id.tv_anchor_id);
        dateText = (TextView) findView(R.id.tv_date);
        likesText = (TextView) findView(R.id.tv_likes);
        membersText = (TextView) findView(R.id.tv_members);
        newFansText = (TextView) findView(R.id.tv_new_fans);
        diamondsText = (TextView) findView(R.id.tv_diamonds);
        refreshIcon = (ImageView) findView(R.id.iv_refresh);
        refreshIcon.setOnClickListener(this);
        ImageView backgroundView = (ImageView) findView(R.id.publish_bg);
        ImageView bankCardTipButton = (ImageView) findView(R.id.btn_go_bank_card);
        bankCardTipButton.setColorFilter(Color.WHITE);
        bankCardTipView = findView(R.id.bank_card_tip_layout);
        bankCardTipView.setOnClickListener(this);
        // Cards are also requested in onResume, so on first display the list may load twice; both
        // results go through onListLoaded.
        BankCardApi.getBankCards(PublishDetailDialog.this);

        // Any positive coin amount sets the same pending tip type that updateStats sets for
        // positive room diamonds.
        if (getArguments().getLong("coins") > 0) {
            AccountConnectManager.getInstance().setPendingTipType(2);
        }

        idText.setText("ID:" + UserProfile.getInstance().getUserId());
        newFansText.setText(getArguments().getString("new_fans"));
        ImageLoader.loadFragmentTransformedImage(this, getArguments().getString("head_icon"), new jp.wasabeef.glide.transformations.BlurTransformation(getActivity()), backgroundView);
        // The listener goes on the dialog itself so the back key reaches onKey instead of only
        // closing the dialog.
        dialog.setOnKeyListener(this);
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed, and the screen closes by finishing the activity rather than by
        // the default cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithCallback();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queried on each resume, so after returning from the add-account screen started with
        // code 101 the tip hides once a card exists.
        BankCardApi.getBankCards(PublishDetailDialog.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                dismissWithCallback();
                break;

            case R.id.iv_refresh:
                if (loading) {
                    return;
                }
                // The spin starts before the request, so a fast response is held until the
                // animation ends.
                startRefreshAnimation();
                String roomId = getArguments().getString("room_id");
                if (!TextUtils.isEmpty(roomId)) {
                    loading = true;
                    LiveRoomApi.getRoomDetail(roomId, this);
                }
                break;
            case R.id.bank_card_tip_layout:
                WithdrawAddAccountActivity.startForResult(getActivity(), 101);
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_live_end_withdraw"));
                break;
        }
    }

    private void startRefreshAnimation() {
        roomBean = null;
        fallbackTime = -1;
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0f, 360f).setDuration(1000);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateStats();
                }
            });
        }
        rotateAnimator.start();
    }

    private void updateStats() {
        loading = false;
        // A null roomBean (no response yet) or a detached fragment leaves the views unchanged.
        if (roomBean != null && isAdded()) {
            if (roomBean.getCurrentRoomRecDiamond() > 0) {
                AccountConnectManager.getInstance().setPendingTipType(2);
            }
            long start = roomBean.getStartTime();
            long end = roomBean.getEndTime();
            // Duration in seconds; the fallback end time is used when the room's end time is not after its start
            String duration = CommonUtils.formatDurationWithHours(((end > start ? end : fallbackTime) - start) / 1000);
            // The date shown is today's date at display time, not the room's start date.
            dateText.setText(TimeFormatUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd") + " " + duration);
            likesText.setText(String.valueOf(roomBean.getHeartCount()));
            membersText.setText(String.valueOf(roomBean.getTotalMemberNum()));
            diamondsText.setText(String.valueOf(roomBean.getCurrentRoomRecDiamond()));
        }
    }

    /**
     * This does not dismiss the fragment itself; the dialog goes away when the activity finishes.
     */
    private void dismissWithCallback() {
        if (callback != null) {
            callback.onDismiss();
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onSuccess(RoomBean room, long fallbackEndTime) {
        roomBean = room;
        fallbackTime = fallbackEndTime;
        // Stats are drawn now only when no spin is running; otherwise the animator's end listener
        // draws them.
        if (rotateAnimator == null || !rotateAnimator.isRunning()) {
            updateStats();
        }
    }

    @Override
    public void onError(int errorCode) {
        loading = false;
        if (isAdded()) {
            // On failure the date line uses the "unknown duration" string with today's date; the
            // other stat views keep their previous text.
            dateText.setText(getString(R.string.live_duration_unknown, TimeFormatUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd")));
        }
    }

    @Override
    public void onListLoaded(ArrayList<BankCard> result) {
        // The tip is shown, and its show event tracked, only for an empty card list when
        // guardianShown is set; every other result hides it.
        if (result.isEmpty() && CommonConfig.guardianShown) {
            bankCardTipView.setVisibility(View.VISIBLE);
            EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_live_end_withdraw_show"));
        } else {
            bankCardTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageChanged(int index) {

    }
}
