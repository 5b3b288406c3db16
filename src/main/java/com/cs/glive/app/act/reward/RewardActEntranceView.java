/*
 * Entrance bar for the reward activity. bindConfig takes a RewardActData, loads its background
 * image and shows the close button when closing is allowed. It then fills a status line with
 * either a fixed ongoing text or a once-per-second countdown to the next round. The view owns a
 * single CountDownTimer, which is cancelled before a new one starts, on refresh and on detach.
 * Taps on the body log an analytics event and open the activity web page. Taps on the close button
 * are passed on through notifyEntranceClick.
 */
package com.cs.glive.app.act.reward;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.app.act.BaseActEntranceView;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;

/**
 * 奖励活动入口栏
 */
public class RewardActEntranceView extends BaseActEntranceView implements View.OnClickListener {

    /**
     * Last config bound. It stays null until bindConfig receives a RewardActData, and the click
     * handlers do nothing while it is null.
     */
    private RewardActData mRewardAct;

    // View references
    private ViewGroup mContentLay;
    private ImageView mThemeImg;
    private TextView mTvCountDown;
    private ImageView mCloseBtn;

    // Countdown timer
    private CountDownTimer mCountDownTimer;

    public RewardActEntranceView(Context context, int type) {
        super(context, type);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_act_entrance_reward, this);
        mContentLay = (ViewGroup) findViewById(R.id.content_lay);
        mThemeImg = (ImageView) findViewById(R.id.img_theme);
        mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
        mCloseBtn = (ImageView) findViewById(R.id.iv_activity_close);
        bindListeners();
    }

    @Override
    public void bindConfig(ActEntranceConfig config) {
        // Configs of any other type are ignored, which leaves the previous binding and any running
        // timer as they were.
        if (config == null || !(config instanceof RewardActData)) {
            return;
        }
        mRewardAct = (RewardActData) config;

        // Bind background image
        ImageLoader.loadImage(getContext(), mRewardAct.getEntranceBackgroundImg(), mThemeImg);

        // Close button visibility
        mCloseBtn.setVisibility(mRewardAct.getAllowClose() ? VISIBLE : GONE);

        // CountDown text binding
        RewardActData.RoundInfo currentRound = mRewardAct.getCurrentRound();
        // Hidden first, so a rebind where neither round qualifies leaves no stale text on screen.
        mTvCountDown.setVisibility(GONE);
        // An ongoing current round takes priority over any next-round countdown.
        if (currentRound != null && "ONGOING".equals(currentRound.getStatus())) {
            mTvCountDown.setVisibility(VISIBLE);
            mTvCountDown.setText(R.string.reward_act_ongoing_text);
        } else {
            RewardActData.RoundInfo nextRound = mRewardAct.getNextRound();
            if (nextRound != null) {
                // Seconds left, measured from when the data was parsed. Zero or less means there
                // is nothing to count down, so the text stays hidden.
                long remainingSeconds = nextRound.getRemainingSeconds();
                if (remainingSeconds > 0) {
                    mTvCountDown.setVisibility(VISIBLE);
                    cancelCountDown();
                    // Ticks every 1000 ms over the remaining time. For example, 75 seconds left
                    // gives a 75,000 ms timer, and each tick shows the time left through
                    // formatDurationHms.
                    mCountDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTvCountDown.setText(TextHelper.formatDurationHms(millisUntilFinished));
                        }

                        // When the timer ends the text is left as the last tick set it.
                        @Override
                        public void onFinish() {
                        }
                    };
                    mCountDownTimer.start();
                }
            }
        }
    }

    private void bindListeners() {
        mContentLay.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Stops the countdown so a refreshed entrance does not keep ticking on old data.
        cancelCountDown();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the timer from calling setText on a view that has left the window.
        cancelCountDown();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so a burst of taps cannot open the page more than once.
        if (ClickFilter.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.content_lay:
                if (mRewardAct != null) {
                    final String id = mRewardAct.getActivityId();

                    String roomType = "";
                    // Room type is "1" for the anchor and "2" for a viewer when the context is a
                    // LiveViewHost. Otherwise it stays empty.
                    if (getContext() != null && getContext() instanceof LiveViewHost) {
                        roomType = ((LiveViewHost) getContext()).getPresenter().isAnchor() ? "1" : "2";
                    }

                    EventTracker.getInstance().track(
                            new EventTracker.AnalyticsEvent("c000_yeargetgift_room_cli")
                                    .setRoomType(roomType)
                                    .setActId(id));

                    openWebPage(mRewardAct.getActivityId(), mRewardAct.getActUrl());
                }
                break;
            case R.id.iv_activity_close:
                if (mRewardAct != null) {
                    // The close tap is reported through notifyEntranceClick with the activity id,
                    // rather than hiding anything here.
                    notifyEntranceClick(mRewardAct.getActivityId());
                }
                break;
        }
    }
}
