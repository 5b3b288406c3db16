/*
 * Shows one viewer's membership in an anchor's guardian team: price, remaining time as a live
 * countdown, level progress, an announcement and a list of daily tasks, all drawn from a
 * GuardianTeamBean passed in through start. onCreate binds views in onBannersFailed, and then
 * onComplete reads the extras and fills the screen. Task clicks and the open button call
 * GuardianTeamApi, which reports back through this activity's listener methods. A finished task
 * returns a new bean that replaces teamBean and redraws everything through refreshAll. The
 * countdown shares remainingSeconds and the main-thread handler with finish, which cancels it.
 */
package com.cs.glive.app.guardianteam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberStatusBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamTaskBean;
import com.cs.glive.app.guardianteam.view.GuardianHeadLayout;
import com.cs.glive.app.guardianteam.view.GuardianTeamTaskView;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.GradientLevelProgressView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.Date;

public class GuardianTeamDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener,
        GuardianTeamApi.TaskFinishListener, GuardianTeamApi.JoinListener,
        NormalHeadLayout.OnNormalHeadClickListener {
    private String anchorId;
    private NormalHeadLayout normalHeadLayout;
    private TextView guardianTeamPrice;
    private TextView guardianNameTime;
    private GuardianHeadLayout guardianHeadLayout;

    private TextView notificationText;
    private ImageView notificationImg;

    private GradientLevelProgressView levelProgressView;
    private ImageView levelShadow;
    private TextView currentLevelText;
    private TextView nextLevelText;
    private TextView levelText;
    private LinearLayout detailsLayout;

    private GuardianTeamBean teamBean;
    private String anchorHeadPic;
    private String anchorName;
    /**
     * Created on first need and reused for later balance errors.
     */
    private CustomDialog coinsDialog;

    /**
     * Seconds of membership left; set from the member status in refreshLevelAndPrice and
     * decremented once per second by countdownTask.
     */
    private int remainingSeconds;
    /**
     * Main-looper handler that runs countdownTask; finish removes everything posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Packs the arguments into a Bundle under the "args" extra; onComplete reads the same keys
     * back, so a key renamed here must be renamed there too.
     */
    public static void start(Context context, String anchorId, String anchorName, String anchorHeadPic, GuardianTeamBean guardianTeamBean) {
        Intent intent = new Intent(context, GuardianTeamDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("anchor_id", anchorId);
        bundle.putString("anchor_name", anchorName);
        bundle.putString("anchor_head_pic", anchorHeadPic);
        bundle.putParcelable("guardian_team_bean", guardianTeamBean);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian_team_details);
        // Views must be bound before onComplete runs, because it writes into them.
        onBannersFailed();
        onComplete();
    }

    /**
     * Binds the views and click listeners, starts the looping announcement icon animation and
     * records one entry event each time the screen is created.
     */
    private void onBannersFailed() {
        findViewById(R.id.open_layout).setOnClickListener(this);
        findViewById(R.id.introduction_img).setOnClickListener(this);
        normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHeadLayout.setNormalHeadOnClickListener(this);

        guardianTeamPrice = (TextView) findViewById(R.id.guardian_team_price);
        guardianNameTime = (TextView) findViewById(R.id.guardian_name_time);
        guardianHeadLayout = (GuardianHeadLayout) findViewById(R.id.guardian_team_head_layout);

        notificationImg = (ImageView) findViewById(R.id.guardian_team_notification_img);
        notificationImg.setImageResource(R.drawable.guardian_team_notification);
        ((AnimationDrawable) notificationImg.getDrawable()).start();

        notificationText = (TextView) findViewById(R.id.guardian_team_notification_text);

        levelProgressView = (GradientLevelProgressView) findViewById(R.id.level_progress_view);
        currentLevelText = (TextView) findViewById(R.id.level_current_level);
        nextLevelText = (TextView) findViewById(R.id.level_next_level);
        levelText = (TextView) findViewById(R.id.guardian_team_level_text);
        levelShadow = (ImageView) findViewById(R.id.level_shadow);
        detailsLayout = (LinearLayout) findViewById(R.id.guardian_team_details_ll);
        EventTracker.getInstance().trackEvent(new EventTracker.AnalyticsEvent("f000_other_entry_my_guard"));
    }

    private void onComplete() {
        Bundle bundle = getIntent().getBundleExtra("args");
        // Without the bundle every field stays null, and the null teamBean check below closes the
        // screen.
        if (bundle != null) {
            anchorId = bundle.getString("anchor_id");
            anchorHeadPic = bundle.getString("anchor_head_pic");
            // Defaults to an empty string so the title format never receives null when the key is
            // missing.
            anchorName = bundle.getString("anchor_name", "");
            teamBean = bundle.getParcelable("guardian_team_bean");
        }

        // Nothing can be drawn without the team data, so the activity closes instead of showing
        // empty views.
        if (teamBean == null) {
            finish();
            return;
        }

        onFansGiftReceived();
        refreshLevelAndPrice();
        refreshLevel();
        refreshTasks();
    }

    /**
     * Prefixes either the team announcement or, when that is empty, a default string with text
     * from TextHelper.buildSpaces sized from 13dp and 20dp.
     */
    private void onFansGiftReceived() {
        if (!TextUtils.isEmpty(teamBean.getAnnouncement())) {
            notificationText.setText(TextHelper.buildSpaces(ScreenUtil.dip2px(13.0F), ScreenUtil.dip2px(20.0F)) + teamBean.getAnnouncement());
        } else {
            notificationText.setText(TextHelper.buildSpaces(ScreenUtil.dip2px(13.0F), ScreenUtil.dip2px(20.0F)) + getString(R.string.guardian_team_notification));
        }
    }

    private void refreshLevelAndPrice() {
        normalHeadLayout.setTitle(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), anchorName));
        // getDuration is divided by 24 and then by 3600 using integer division, so 2592000 becomes
        // 30 and any partial day is dropped.
        guardianTeamPrice.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_price_days), teamBean.getPrice(), teamBean.getDuration() / 24 / 3600));
        guardianHeadLayout.setData(teamBean, anchorId, anchorHeadPic);

        // Without a member status the countdown never starts and the time text keeps its layout
        // value.
        if (teamBean.getMyStatus() != null) {
            remainingSeconds = teamBean.getMyStatus().getRemainingSeconds();
            // Removing any pending tick first keeps a single countdown chain when refreshAll calls
            // this again after a task. Without it, each refresh would add another chain and the
            // time would fall faster.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
            // The text is shown at once; the first decrement comes one second later.
            String expireTime = TimeFormatUtils.formatDurationWithDays(remainingSeconds);
            guardianNameTime.setText(expireTime);
        }
    }

    // Ticks the membership countdown once per second and closes the screen when it runs out
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // At zero it shows the expiry toast and closes the screen, but only if the activity is
            // still alive. The chain stops either way because nothing is reposted.
            if (remainingSeconds <= 0) {
                if (SystemHelper.isActivityAlive(GuardianTeamDetailsActivity.this)) {
                    ToastUtils.showToastRes(R.string.guardian_team_expire_tips);
                    finish();
                }
                return;
            }

            // Example: 61 becomes 60, the text is updated and the next tick is posted. This
            // repeats until the value reaches zero or finish clears the handler.
            remainingSeconds--;
            String expireTime = TimeFormatUtils.formatDurationWithDays(remainingSeconds);
            guardianNameTime.setText(expireTime);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Fills the level bar and its labels from the member status; the next-level label is the
     * current level plus one. Nothing changes when there is no status.
     */
    private void refreshLevel() {
        GuardianTeamMemberStatusBean myLevelBean = teamBean.getMyStatus();
        if (myLevelBean != null) {
            // The bar spans 0 to the experience needed to level up, and the current experience is
            // placed within that range.
            levelProgressView.setRange(0, myLevelBean.getLevelUpExp());
            levelProgressView.setCurrentValue(myLevelBean.getExp());
            currentLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), myLevelBean.getLevel()));
            nextLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), myLevelBean.getLevel() + 1));
            levelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level), myLevelBean.getExp(), myLevelBean.getLevelUpExp()));

            // The shadow's width comes from the bar's progress width, which is only known after
            // layout, so it is set in a posted runnable.
            levelProgressView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelShadow.getLayoutParams();
                    layoutParams.width = levelProgressView.getProgressWidth();
                    levelShadow.setLayoutParams(layoutParams);
                }
            });

        }
    }

    /**
     * Rebuilds the task list from scratch. Old task views are removed first so a refresh does not
     * duplicate rows; a null quest list leaves the list empty.
     */
    private void refreshTasks() {
        detailsLayout.removeAllViews();
        if (teamBean.getQuests() != null) {
            for (final GuardianTeamTaskBean task : teamBean.getQuests()) {
                final GuardianTeamTaskView taskView = new GuardianTeamTaskView(this);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                detailsLayout.addView(taskView, -1, -2);
                taskView.setCallback(new GuardianTeamTaskView.TaskCallback() {
                    @Override
                    public void onTaskClick() {
                        // The loading dialog stays up until onTaskFinished or onTaskFinishError
                        // dismisses it.
                        showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                        GuardianTeamApi.finishDailyQuest(anchorId, task, GuardianTeamDetailsActivity.this);
                        // At most one event is logged per click. The checks run in this order, and
                        // a task matching none of them logs nothing.
                        if (task.isCheckIn()) {
                            EventTracker.getInstance().trackEvent(new EventTracker.AnalyticsEvent("c000_guard_sign"));
                        } else if (task.isSendGift()) {
                            EventTracker.getInstance().trackEvent(new EventTracker.AnalyticsEvent("c000_guard_send"));
                        } else if (task.isRenewal()) {
                            EventTracker.getInstance().trackEvent(new EventTracker.AnalyticsEvent("c000_guard_renewal"));
                        }
                    }
                });

                // Data is set in a runnable posted to the view after it has been added to the
                // layout, not immediately.
                taskView.post(new Runnable() {
                    @Override
                    public void run() {
                        taskView.setData(task);
                    }
                });
            }
        }
    }

    /**
     * Returns early on a null bean; otherwise redraws price, countdown, level and tasks from the
     * current teamBean.
     */
    private void refreshAll() {
        if (teamBean == null) {
            return;
        }
        refreshLevelAndPrice();
        refreshLevel();
        refreshTasks();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when the shared throttle refuses, so rapid taps cannot start two
        // requests.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.open_layout:
                showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                // The loading dialog is dismissed by onJoinSuccess or onJoinError.
                GuardianTeamApi.joinGuardianTeam(anchorId, teamBean.getPrice(), this);
                break;
            case R.id.introduction_img:
                GuardianTeamIntroductionActivity.start(this, teamBean);
                EventTracker.getInstance().trackEvent(new EventTracker.AnalyticsEvent("c000_guard_my_guard_rank"));
                break;
        }
    }

    /**
     * Reuses one dialog. It is shown first, and then its content is cleared and rebuilt each time,
     * with a confirm button that opens MyCoinsActivity.
     */
    private void showCoinsNotEnoughDialog() {
        if (coinsDialog == null) {
            coinsDialog = new CustomDialog(this);
        }
        coinsDialog.show();
        coinsDialog.clearContent();
        coinsDialog.addTitleAndMessage("", LiveApplication.getInstance().getString(R.string.live_coins_not_enough));
        coinsDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCoinsActivity.start(GuardianTeamDetailsActivity.this, 99, 2, "");
            }
        });
        coinsDialog.setNegativeButton(R.string.cancel, null);
    }

    @Override
    public void onJoinSuccess(long anchorId, FansBadgeItem badgeItem, long expireTime) {
        ToastUtils.showToast(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_badge_renew_success_tips_time), TimeFormatUtils.formatDate(new Date(expireTime))));
        dismissLoading();
    }

    @Override
    public void onJoinError(int errorCode, String errorMessage) {
        dismissLoading();
        // The balance case is detected by comparing the message text, not the error code; any
        // other failure shows a generic toast.
        if ("BALANCE_NOT_ENOUGH".equals(errorMessage)) {
            showCoinsNotEnoughDialog();
        } else {
            ToastUtils.showToastRes(R.string.anchor_guardian_bidding_fail);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Only the left header button is handled; it closes the screen.
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removing all callbacks stops countdownTask so it cannot tick or call finish again after
        // the screen closes; the checks below keep the stop call from throwing if the image or its
        // drawable changed.
        handler.removeCallbacksAndMessages(null);
        if (notificationImg != null && notificationImg.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) notificationImg.getDrawable()).stop();
        }
    }

    @Override
    public void onTaskFinished(GuardianTeamBean guardianTeamBean) {
        dismissLoading();
        // The loading dialog is dismissed first in every case. The reply is then ignored if the
        // activity is gone, the bean is null or it has no group name.
        if (!SystemHelper.isActivityAlive(GuardianTeamDetailsActivity.this) || guardianTeamBean == null || TextUtils.isEmpty(guardianTeamBean.getGroupName())) {
            return;
        }
        teamBean = guardianTeamBean;
        refreshAll();
    }

    @Override
    public void onTaskFinishError(int errorCode, String errorMessage) {
        dismissLoading();
        ToastUtils.showToastRes(R.string.fail);
    }
}
