/*
 * Dialog fragment that shows the user's own membership in one anchor's guardian team: an
 * announcement, a header with price and countdown, level progress and a list of daily tasks.
 * showDetailsDialog puts the anchor data and team bean into the fragment arguments. onAfterInit
 * reads them and runs the bind steps, using views that setupViews found, so it must run after
 * setupViews. Task taps and the open button call GuardianTeamApi while the host activity shows a
 * loading indicator. A finished task replaces teamBean and rebinds the header, level and tasks. A
 * one-second countdown on a main-thread handler ticks remainingSeconds and dismisses the dialog at
 * zero; onDismiss stops it along with the notification animation.
 */
package com.cs.glive.app.guardianteam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.activity.GuardianTeamIntroductionActivity;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberStatusBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamTaskBean;
import com.cs.glive.app.guardianteam.view.GuardianHeadLayout;
import com.cs.glive.app.guardianteam.view.GuardianTeamTaskView;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.GradientLevelProgressView;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.Date;

public class GuardianDetailsDialog extends BaseDialogFragment implements View.OnClickListener, GuardianTeamApi.TaskFinishListener, GuardianTeamApi.JoinListener {

    public final static String TAG = "b";

    private String anchorId;
    private String anchorName;
    private String anchorHeadPic;

    private GuardianTeamBean teamBean;
    /**
     * Created on the first balance failure and reused after that.
     */
    private CustomDialog coinsDialog;

    private GuardianHeadLayout headLayout;
    private ImageView notificationImg;
    private TextView notificationText, priceView, titleView;
    private TextView timeView;
    private TextView currentLevelText, nextLevelText, levelText;
    private ImageView levelShadow;
    private GradientLevelProgressView levelProgressView;
    private LinearLayout detailsLayout;

    /**
     * Bound to the main looper, so countdown ticks can update views directly; onDismiss removes
     * every callback posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds of membership left, first set in bindHeader from the member status, then lowered by
     * one on each countdown tick.
     */
    private int remainingSeconds;

    /**
     * The values go into the arguments bundle rather than fields, so onAfterInit reads them from
     * getArguments.
     */
    public static void showDetailsDialog(FragmentManager fm, String anchorId, String name, String headPic, GuardianTeamBean teamBean) {
        GuardianDetailsDialog dialog = new GuardianDetailsDialog();
        Bundle args = new Bundle();
        args.putString("anchor_id", anchorId);
        args.putString("anchor_name", name);
        args.putString("anchor_head_pic", headPic);
        args.putParcelable("guardian_team_bean", teamBean);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When isValidState() is true the dialog uses the landscape style anchored to the end
        // edge, otherwise the bottom style anchored at the bottom; both fill the parent.
        return createDialog(R.layout.dialog_guardian_team_details, new DialogConfig()
            .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
            .setCancelOnTouchOutside(true)
            .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        findView(R.id.guardian_team_close).setOnClickListener(this);
        findView(R.id.transparent_lay).setOnClickListener(this);
        findView(R.id.open_layout).setOnClickListener(this);
        headLayout = (GuardianHeadLayout) findView(R.id.guardian_team_head_layout);
        notificationImg = (ImageView) findView(R.id.guardian_team_notification_img);
        // The drawable must be set before the cast below, and this resource has to be an
        // AnimationDrawable or the cast fails.
        notificationImg.setImageResource(R.drawable.guardian_team_notification);
        ((AnimationDrawable) notificationImg.getDrawable()).start();
        notificationText = (TextView) findView(R.id.guardian_team_notification_text);
        priceView = (TextView) findView(R.id.guardian_team_price);
        titleView = (TextView) findView(R.id.guardian_title);
        timeView = (TextView) findView(R.id.guardian_name_time);
        levelProgressView = (GradientLevelProgressView) findView(R.id.level_progress_view);
        currentLevelText = (TextView) findView(R.id.level_current_level);
        nextLevelText = (TextView) findView(R.id.level_next_level);
        levelText = (TextView) findView(R.id.guardian_team_level_text);
        levelShadow = (ImageView) findView(R.id.level_shadow);
        detailsLayout = (LinearLayout) findView(R.id.guardian_team_details_ll);

        View devideView = findView(R.id.guardian_myself_devider);
        // The clickable image sits inside the divider view, so it is looked up from that view
        // rather than from the dialog root.
        devideView.findViewById(R.id.divider_img).setOnClickListener(this);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_my_guard_show"));
    }

    @Override
    public void onAfterInit() {
        // Without arguments every field stays null, and the null teamBean check below dismisses
        // the dialog.
        if (getArguments() != null) {
            anchorId = getArguments().getString("anchor_id");
            anchorHeadPic = getArguments().getString("anchor_head_pic");
            anchorName = getArguments().getString("anchor_name", "");
            teamBean = getArguments().getParcelable("guardian_team_bean");
        }

        if (teamBean == null) {
            dismiss();
            return;
        }

        // The notification is bound only here; refreshData reruns just the other three steps.
        bindNotification();
        bindHeader();
        bindLevel();
        bindTasks();
    }

    private void bindNotification() {
        if (!TextUtils.isEmpty(teamBean.getAnnouncement())) {
            // Both branches put the same run of spaces, built from 13 dp and 20 dp pixel sizes, in
            // front of the text, so it starts at the same offset with or without a custom
            // announcement.
            notificationText.setText(TextHelper.buildSpaces(ScreenUtil.dip2px(13.0F), ScreenUtil.dip2px(20.0F)) + teamBean.getAnnouncement());
        } else {
            notificationText.setText(TextHelper.buildSpaces(ScreenUtil.dip2px(13.0F), ScreenUtil.dip2px(20.0F)) + getString(R.string.guardian_team_notification));
        }
    }

    private void bindHeader() {
        titleView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), anchorName));
        // The duration is divided by 24 and by 3600 to give whole days: 2592000 gives 30, and
        // 129600 truncates to 1.
        priceView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_price_days), teamBean.getPrice(), teamBean.getDuration() / 24 / 3600));
        headLayout.setData(teamBean, anchorId, anchorHeadPic);
        if (teamBean.getMyStatus() != null) {
            remainingSeconds = teamBean.getMyStatus().getRemainingSeconds();
            // Removes any pending tick before posting a new one, so rebinding from refreshData
            // does not start a second chain that would lower the count twice per second.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);

            // The remaining time is shown right away so the field is filled before the first tick.
            String timeDuration = TimeFormatUtils.formatDurationWithDays(remainingSeconds);
            timeView.setText(timeDuration);
        }
    }

    private void bindLevel() {
        GuardianTeamMemberStatusBean memberBean = teamBean.getMyStatus();
        if (memberBean != null) {
            LogUtils.d(TAG, memberBean.getExp(), memberBean.getLevelUpExp(), memberBean.getLevel());
            // The bar runs from 0 to the experience needed for the next level; for example 30 of
            // 100 experience fills it partly, and the text below reads from the same two values.
            levelProgressView.setRange(0, memberBean.getLevelUpExp());
            levelProgressView.setCurrentValue(memberBean.getExp());
            currentLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), memberBean.getLevel()));
            // The next level label is simply the current level plus one.
            nextLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), memberBean.getLevel() + 1));
            levelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level), memberBean.getExp(), memberBean.getLevelUpExp()));

            // Posted so it runs after layout, when getProgressWidth reflects the value just set;
            // the shadow is then resized to that width.
            levelProgressView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) levelShadow.getLayoutParams();
                    lp.width = levelProgressView.getProgressWidth();
                    levelShadow.setLayoutParams(lp);
                }
            });
        }
    }

    private void bindTasks() {
        // Clearing first makes a refresh replace the task views instead of adding a second set.
        detailsLayout.removeAllViews();
        if (teamBean.getQuests() != null) {
            for (GuardianTeamTaskBean taskBean : teamBean.getQuests()) {
                final GuardianTeamTaskView taskView = new GuardianTeamTaskView(getActivity());
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height by content.
                detailsLayout.addView(taskView, -1, -2);
                taskView.setCallback(new GuardianTeamTaskView.TaskCallback() {
                    @Override
                    public void onTaskClick() {
                        showLoading();
                        // The reply arrives in onTaskFinished or onTaskFinishError, and both hide
                        // the indicator shown just before.
                        GuardianTeamApi.finishDailyQuest(anchorId, taskBean, GuardianDetailsDialog.this);

                        // Only check-in, send-gift and renewal tasks send an analytics event;
                        // other kinds send none.
                        if (taskBean.isCheckIn()) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_sign"));
                        } else if (taskBean.isSendGift()) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_send"));
                        } else if (taskBean.isRenewal()) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_renewal"));
                        }
                    }
                });

                // Data is set through the view's queue, so setData runs after the view has been
                // added and attached.
                taskView.post(new Runnable() {
                    @Override
                    public void run() {
                        taskView.setData(taskBean);
                    }
                });
            }
        }
    }

    private void refreshData() {
        if (teamBean == null) {
            return;
        }
        bindHeader();
        bindLevel();
        bindTasks();
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // At zero the dialog is dismissed if its activity is still alive and has a fragment
            // manager. Either way no further tick is posted, so the chain ends.
            if (remainingSeconds <= 0) {
                if (!SystemHelper.isActivityAlive(getActivity()) || getActivity().getFragmentManager() == null) {
                    return;
                }
                dismiss();
                return;
            }
            // Lowers the count before showing it: 90061 becomes 90060 on screen, and the next tick
            // follows one second later.
            remainingSeconds--;

            String timeDuration = TimeFormatUtils.formatDurationWithDays(remainingSeconds);
            timeView.setText(timeDuration);

            handler.postDelayed(countdownTask, 1000);
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The view may never have been set up, hence the null and type checks before stopping the
        // animation.
        if (notificationImg != null && notificationImg.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) notificationImg.getDrawable()).stop();
        }
        // Passing null removes every callback and message, so no countdown tick runs after
        // dismissal.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Any click is ignored when ActionThrottle refuses tryAcquire(1000).
        if (!ActionThrottle.getInstance().tryAcquire(1000)) return;
        switch (v.getId()) {
            case R.id.guardian_team_close:
                dismiss();
                break;
            case R.id.transparent_lay:
                dismiss();
                break;
            case R.id.open_layout:
                showLoading();
                // Sends a join request for the team's current price; the result comes back in
                // onJoinSuccess or onJoinError.
                GuardianTeamApi.joinGuardianTeam(anchorId, teamBean.getPrice(), this);
                break;
            case R.id.divider_img:
                // 排名详情
                GuardianTeamIntroductionActivity.start(getActivity(), teamBean);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_my_guard_rank"));
                break;
        }
    }

    /**
     * Shows the host's loading indicator only when the host is a live BaseAppCompatActivity;
     * otherwise nothing is shown.
     */
    public void showLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            if (!SystemHelper.isActivityAlive(activity)) {
                return;
            }
            ((BaseAppCompatActivity) activity).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        }
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            if (!SystemHelper.isActivityAlive(activity)) {
                return;
            }
            ((BaseAppCompatActivity) activity).dismissLoading();
        }
    }

    /**
     * The reused dialog's content is cleared on every call, so the title, message and buttons do
     * not pile up across repeated failures.
     */
    private void showCoinsNotEnoughDialog() {
        if (coinsDialog == null) {
            coinsDialog = new CustomDialog(getActivity());
        }
        coinsDialog.show();
        coinsDialog.clearContent();
        coinsDialog.addTitleAndMessage((CharSequence) "", (CharSequence) LiveApplication.getInstance().getString(R.string.live_coins_not_enough));
        coinsDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCoinsActivity.start(getActivity(), 99, 2, "");
            }
        });
        coinsDialog.setNegativeButton(R.string.cancel, null);
    }

    @Override
    public void onJoinSuccess(long anchorId, FansBadgeItem badgeItem, long receiveTimes) {
        // receiveTimes is passed to Date as milliseconds and formatted into the success toast
        // before the dialog closes.
        ToastUtils.showToast(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_badge_renew_success_tips_time), TimeFormatUtils.formatDate(new Date(receiveTimes))));
        hideLoading();
        dismiss();
    }

    @Override
    public void onJoinError(int requestCursor, String requestId) {
        LogUtils.d(TAG, "onJoinFailed", requestCursor, requestId);
        hideLoading();
        // The second parameter carries the error code; only "BALANCE_NOT_ENOUGH" leads to the
        // coins dialog, and any other value shows a generic failure toast.
        if ("BALANCE_NOT_ENOUGH".equals(requestId)) {
            showCoinsNotEnoughDialog();
        } else {
            ToastUtils.showToastRes(R.string.anchor_guardian_bidding_fail);
        }
    }

    @Override
    public void onTaskFinished(GuardianTeamBean teamBean) {
        // The indicator is hidden before the alive check so that it never stays up; hideLoading
        // makes its own alive check.
        hideLoading();
        if (!SystemHelper.isActivityAlive(getActivity())) {
            return;
        }
        // A null reply or one with no group name counts as no usable update: the old data stays
        // and no error is shown.
        if (teamBean == null || TextUtils.isEmpty(teamBean.getGroupName())) {
            return;
        }
        // The new bean replaces the argument copy, so later price and join actions use it.
        this.teamBean = teamBean;
        refreshData();
    }

    @Override
    public void onTaskFinishError(int requestCursor, String requestId) {
        hideLoading();
        ToastUtils.showToastRes(R.string.fail);
    }
}
