/*
 * Top bar of a live room. It shows the viewer count, a horizontal row of top viewer avatars, a
 * diamond entrance, an optional game info box, a leaderboard tips bubble, a rotating leaderboard
 * notification and a starred gift box. Child views are looked up in onFinishInflate. Callers must
 * then run init, which stores the activity and presenter, before setRoomInfo, because the avatar
 * adapter is built with the stored activity. Viewer events and room stats payloads feed
 * memberCount, diamondCount and heartCount, and the first two are clamped at zero before display.
 * Notification and tips timing runs on Runnables posted to this view, and reset or
 * cancelAnimations stops them.
 */
package com.cs.glive.app.live.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxView;
import com.cs.glive.app.leaderboard2.LeaderboardEntry;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.adapter.TopContributorAdapter;
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.RoomStats;
import com.cs.glive.manager.LivePushController;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiveTopLayout extends RelativeLayout implements View.OnClickListener {

    private View headLayout;
    private TextView memberCountText;
    private RecyclerView avatarRecycler;
    private DiamondEntranceLayout diamondEntranceLayout;
    private ViewGroup leaderboardTipsLayout;
    private TextView leaderboardNotification;
    private StarredGiftBoxView starredGiftBox;

    private TopContributorAdapter avatarAdapter;
    private String hostId;
    private String roomId;

    /**
     * Each Runnable is created once and reused, so removeCallbacks with the same instance can
     * cancel a pending post.
     */
    private Runnable hideTipsRunnable;
    private Runnable showNotificationRunnable;
    private Runnable hideNotificationRunnable;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    /**
     * Source of truth for the member count text; every path that displays it first clamps it to
     * zero or more.
     */
    private long memberCount = 0;
    private long diamondCount = 0;
    private long heartCount = 0;
    /**
     * Set by updateGameInfo after it has applied a game. It is compared with the new state so
     * layout params change only when a game appears or disappears.
     */
    private boolean hasGameInfo = false;
    private Activity activity;
    private LiveCommonPresenter presenter;

    public LiveTopLayout(Context context) {
        this(context, null);
    }

    public LiveTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups need inflated children, which exist only from this point on.
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("LiveTopLayout", "onLayout: ");
    }

    private void initViews() {
        headLayout = findViewById(R.id.layout_top_viewer_info);
        memberCountText = (TextView) findViewById(R.id.tv_top_member_counts);
        avatarRecycler = (RecyclerView) findViewById(R.id.rv_user_avatar);
        avatarRecycler.setVisibility(View.VISIBLE);
        diamondEntranceLayout = (DiamondEntranceLayout) findViewById(R.id.diamond_entrance_layout);
        leaderboardTipsLayout = (ViewGroup) findViewById(R.id.leaderboard_tips_lay);
        leaderboardNotification = (TextView) findViewById(R.id.leaderboard_notification);
        leaderboardNotification.setVisibility(View.INVISIBLE);
        starredGiftBox = (StarredGiftBoxView) findViewById(R.id.starred_gift_box);

        // While the avatar list scrolls, a player activity keeps its controls shown; once
        // scrolling goes idle, it schedules hiding them. Other activities are left alone.
        avatarRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (activity instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) activity).scheduleHideControls();
                    }
                } else {
                    if (activity instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) activity).showControlsImmediately();
                    }
                }
            }
        });
    }

    /**
     * Must run before setRoomInfo, because TopContributorAdapter is given this activity. Avatars
     * are laid out in a single horizontal row.
     */
    public void init(Activity activity, LiveCommonPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Each call builds a fresh adapter, so the avatar list starts empty for the new room. It also
     * starts the leaderboard notification cycle, with the first show half a minute later.
     */
    public void setRoomInfo(String roomId, String hostId) {
        this.roomId = roomId;
        this.hostId = hostId;
        avatarAdapter = new TopContributorAdapter(activity, this.hostId);
        avatarRecycler.setAdapter(avatarAdapter);
        updateVisibility();
        postShowNotification(DateUtils.MINUTE_IN_MILLIS / 2);
    }

    /**
     * The ViewStub is inflated only when a game is given. After inflation, findViewById no longer
     * finds the stub id, and that is how the code below knows the game views exist. With a null
     * game and an uninflated stub, the method only records that no game is shown.
     */
    public void updateGameInfo(GameInfo game) {
        boolean hasGame;

        if (game != null) {
            hasGame = true;
        } else {
            hasGame = false;
        }

        ViewStub vsGameInfo = (ViewStub) findViewById(R.id.vs_game_info);
        if (vsGameInfo != null && hasGame) {
            vsGameInfo.inflate();
        }

        if (findViewById(R.id.vs_game_info) == null) {
            boolean isHorizon = SystemHelper.isLandscape(getContext());
            if (hasGame) {
                findViewById(R.id.rl_game_info).setVisibility(View.VISIBLE);
                ImageView img = (ImageView) findViewById(R.id.img_game_pic);
                ImageLoader.loadImage(getContext(), game.getIcon(), img);
                ((TextView) findViewById(R.id.tv_game_name)).setText(game.getName());
                // Layout params are rebuilt only on the switch from no game to game. A later game
                // while the flag is already true just updates the icon and name.
                if (!hasGameInfo) {
                    RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                            ScreenUtil.dpToPx(32.0F), ScreenUtil.dpToPx(32.0F));
                    // Portrait: the member count becomes a 32 x 32 dp box placed before
                    // close_layout, the avatar list is hidden, and the game box fills the width
                    // before the member count. Landscape: the member count sits right after the
                    // game box with an 8 dp start margin.
                    if (!isHorizon) {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.close_layout);
                        // START_OF and END_OF rules exist only from API 17, so older devices rely
                        // on LEFT_OF and RIGHT_OF alone.
                        if (Build.VERSION.SDK_INT >= 17) {
                            layoutParams.addRule(RelativeLayout.START_OF, R.id.close_layout);
                        }
                        layoutParams.setMargins(ScreenUtil.dpToPx(8.0F), 0, ScreenUtil.dpToPx(2.0F), 0);
                        RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dpToPx(8.0F));
                        RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dpToPx(2.0F));

                        findViewById(R.id.rv_user_avatar).setVisibility(View.GONE);
                        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.LEFT_OF, R.id.tv_top_member_counts);
                        if (Build.VERSION.SDK_INT >= 17) {
                            lp.addRule(RelativeLayout.START_OF, R.id.tv_top_member_counts);
                        }
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        findViewById(R.id.rl_game_info).setLayoutParams(lp);
                    } else {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_game_info);
                        if (Build.VERSION.SDK_INT >= 17) {
                            layoutParams.addRule(RelativeLayout.END_OF, R.id.rl_game_info);
                        }
                        layoutParams.setMargins(ScreenUtil.dpToPx(8.0F), 0, 0, 0);
                        RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dpToPx(8.0F));
                    }

                    memberCountText.setLayoutParams(layoutParams);
                }

            } else if (hasGameInfo) {
                findViewById(R.id.rl_game_info).setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPx(32.0F), ScreenUtil.dpToPx(32.0F));
                if (!isHorizon) {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.setMargins(0, 0, 0, 0);
                    memberCountText.setLayoutParams(layoutParams);
                    findViewById(R.id.rv_user_avatar).setVisibility(View.VISIBLE);
                }
            }
        }
        // Recorded after the layout work so that the branches above compare against the previous
        // state.
        hasGameInfo = hasGame;
    }

    /**
     * Reapplies the game layout for the current orientation. It does nothing when the game views
     * were never inflated, or when a presenter exists and reports no game live. With no presenter,
     * it goes ahead.
     */
    public void refreshGameLayout() {
        if (findViewById(R.id.rl_game_info) == null) {
            return;
        }
        if (presenter != null && !presenter.isGameLive()) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ScreenUtil.dpToPx(32.0F), ScreenUtil.dpToPx(32.0F));
        // Landscape gives the game box a fixed 140 x 32 dp slot and keeps the avatar list visible.
        // Portrait matches the layout that updateGameInfo uses.
        if (SystemHelper.isLandscape(LiveTopLayout.this.getContext())) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_game_info);
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.addRule(RelativeLayout.END_OF, R.id.rl_game_info);
            }
            layoutParams.setMargins(ScreenUtil.dpToPx(8.0F), 0, 0, 0);
            RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dpToPx(8.0F));
            memberCountText.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dpToPx(140.0F), ScreenUtil.dpToPx(32.0F));
            gameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            gameLayoutParams.setMargins(ScreenUtil.dpToPx(8.0F), 0, 0, 0);
            RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dpToPx(8.0F));
            findViewById(R.id.rl_game_info).setLayoutParams(gameLayoutParams);
            findViewById(R.id.rv_user_avatar).setVisibility(View.VISIBLE);

        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.close_layout);
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.addRule(RelativeLayout.START_OF, R.id.close_layout);
            }
            layoutParams.setMargins(ScreenUtil.dpToPx(8.0F), 0, ScreenUtil.dpToPx(2.0F), 0);
            RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dpToPx(8.0F));
            RtlHelper.setMarginEndCompat(layoutParams, ScreenUtil.dpToPx(2.0F));
            memberCountText.setLayoutParams(layoutParams);

            findViewById(R.id.rv_user_avatar).setVisibility(View.GONE);
            LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.tv_top_member_counts);
            if (Build.VERSION.SDK_INT >= 17) {
                lp.addRule(RelativeLayout.START_OF, R.id.tv_top_member_counts);
            }
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            findViewById(R.id.rl_game_info).setLayoutParams(lp);

        }

        // Runs last, so when a presenter exists, its choice for the avatar list and diamond
        // entrance replaces the visibility set above.
        updateVisibility();
    }

    /**
     * Runs the notification cycle: show, hide 5 seconds later, then show again 90 seconds (3/2
     * minute) after that, until the callbacks are removed. Each call adds one post; an earlier
     * pending post of the same Runnable stays queued.
     */
    public void postShowNotification(long delay) {
        if (showNotificationRunnable == null) {
            showNotificationRunnable = new Runnable() {

                @Override
                public void run() {
                    showLeaderboardNotification();
                    postHideNotification(DateUtils.SECOND_IN_MILLIS * 5);
                }
            };
        }
        postDelayed(showNotificationRunnable, delay);
    }

    /**
     * Second half of the cycle. After hiding, the next show is queued 90 seconds out.
     */
    public void postHideNotification(long delay) {
        if (hideNotificationRunnable == null) {
            hideNotificationRunnable = new Runnable() {

                @Override
                public void run() {
                    hideLeaderboardNotification();
                    postShowNotification(DateUtils.MINUTE_IN_MILLIS * 3 / 2);
                }
            };
        }
        postDelayed(hideNotificationRunnable, delay);
    }

    /**
     * Shows text only when the diamond entrance has a leaderboard entry with a non-empty ranking
     * tip; otherwise nothing changes, though the hide step still follows. The text slides over 300
     * ms from minus its own measured width to 8 dp left of its laid-out position.
     */
    private void showLeaderboardNotification() {
        if (diamondEntranceLayout != null) {
            LeaderboardEntry bean = diamondEntranceLayout.getLeaderboardOptimumOverviewBean();
            if (bean != null) {
                CharSequence msg = bean.getRankingTip();
                if (!TextUtils.isEmpty(msg)) {
                    leaderboardNotification.setVisibility(View.VISIBLE);
                    leaderboardNotification.setText(msg);
                    showAnimator = ObjectAnimator.ofFloat(leaderboardNotification, View.TRANSLATION_X, -leaderboardNotification
                            .getMeasuredWidth(), -ScreenUtil.dpToPx(8.0F)).setDuration(300L);
                    showAnimator.start();
                }
            }
        }
    }

    /**
     * Reverses the show slide. The view stays VISIBLE but is moved off by its own width. This runs
     * even when the show step displayed nothing.
     */
    private void hideLeaderboardNotification() {
        hideAnimator = ObjectAnimator.ofFloat(leaderboardNotification, View.TRANSLATION_X, -ScreenUtil.dpToPx(8.0F),
                -leaderboardNotification.getMeasuredWidth()).setDuration(300L);
        hideAnimator.start();
    }

    /**
     * Binds with the stored roomId, so setRoomInfo must come first for the right room to be bound.
     */
    public void setStarredGiftCallback(StarredGiftBoxInfo info) {
        if (starredGiftBox != null) {
            starredGiftBox.bind(roomId, info);
        }
    }

    /**
     * Hides the box only when it belongs to the activity with the given id; other ids are ignored.
     */
    public void hideStarredGiftBox(String id) {
        if (starredGiftBox != null) {
            if (starredGiftBox.isSameAct(id)) {
                starredGiftBox.setVisibility(GONE);
            }
        }
    }

    public void updateProgressOf(StarredGiftBoxInfo boxInfo) {
        if (starredGiftBox != null) {
            starredGiftBox.updateProgress(boxInfo);
        }
    }

    public void setDiamondRank(LeaderboardEntry bean) {
        if (diamondEntranceLayout != null) {
            diamondEntranceLayout.setDiamondRank(bean);
        }
    }

    /**
     * Shows the tips bubble and pauses the notification cycle. The notification becomes invisible,
     * both pending notification posts are removed, and the tips hide after 5 seconds, which queues
     * the next notification 90 seconds later. A repeated call removes the pending hide first, so
     * the 5 seconds restart from the latest call.
     */
    public void showLeaderboardTips(CharSequence msg, final int startX) {
        if (leaderboardTipsLayout != null) {
            TextView tips = (TextView) leaderboardTipsLayout.findViewById(R.id.leaderboard_tips);
            final ImageView indicator = (ImageView) leaderboardTipsLayout.findViewById(R.id.leaderboard_indicator);
            tips.setText(msg);
            leaderboardTipsLayout.setVisibility(VISIBLE);

            // Center the indicator arrow on startX once it has been measured
            indicator.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                    // Example: startX 200 and an arrow 24 px wide give a left margin of 188, which
                    // puts the arrow's centre at 200.
                    layoutParams.leftMargin = startX - indicator.getMeasuredWidth() / 2;
                    indicator.requestLayout();
                }
            });

            if (hideTipsRunnable == null) {
                hideTipsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        leaderboardTipsLayout.setVisibility(GONE);
                        postShowNotification(DateUtils.MINUTE_IN_MILLIS * 3 / 2);
                    }
                };
            }
            if (leaderboardNotification != null) {
                leaderboardNotification.setVisibility(View.INVISIBLE);
            }
            if (showNotificationRunnable != null) {
                removeCallbacks(showNotificationRunnable);
            }
            if (hideNotificationRunnable != null) {
                removeCallbacks(hideNotificationRunnable);
            }
            removeCallbacks(hideTipsRunnable);
            postDelayed(hideTipsRunnable, DateUtils.SECOND_IN_MILLIS * 5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Negative counts show as 0. For a publisher, the same formatted count also goes to the
     * pusher's floating view, but only while that view is shown.
     */
    private void updateMemberCountText() {
        if (memberCount < 0) {
            memberCount = 0;
        }
        if (memberCountText != null) {
            memberCountText.setText(LiveHelper.formatCount(memberCount));
        }
        if (activity instanceof LivePublisherActivity) {
            LivePublisherActivity activity = (LivePublisherActivity) this.activity;
            LivePushController beautyPusher = activity.getBeautyPusher();
            if (beautyPusher != null) {
                GameFloatingView floatingView = beautyPusher.getFloatingView();
                if (floatingView != null) {
                    if (floatingView.isShown()) {
                        floatingView.setAudienceNumber(LiveHelper.formatCount(memberCount));
                    }
                }
            }
        }
    }

    public void setCurrentMemberCount(long count) {
        memberCount = count;
        updateMemberCountText();
    }

    public long getCurrentMemberCount() {
        return memberCount;
    }

    /**
     * Negative totals are clamped to 0 before being passed to the diamond entrance.
     */
    private void updateDiamondText() {
        if (diamondCount < 0) {
            diamondCount = 0;
        }
        diamondEntranceLayout.setDiamondNum(diamondCount);
    }

    /**
     * Adds a delta to the running total, so 100 plus 25 shows 125. A negative delta that goes past
     * zero shows 0.
     */
    public void addDiamonds(long count) {
        diamondCount += count;
        updateDiamondText();
    }

    public void setTotalDiamondCount(long count) {
        diamondCount = count;
        updateDiamondText();
    }

    /**
     * Hearts are only counted here; nothing on screen changes.
     */
    public void addHearts(int count) {
        heartCount += count;
    }

    public void setHeartCount(long count) {
        heartCount = count;
    }

    public long getHeartCount() {
        return heartCount;
    }

    public View getHeadLayout() {
        return headLayout;
    }

    /**
     * Takes a JSON array of user id strings and removes each id from the avatar list. It lowers
     * the member count by the list size whether or not each id was listed. Example: 10 members and
     * 3 ids give 7; 2 members and 3 ids give 0 after clamping.
     */
    public void removeRobots(String strRobotIds) {
        if (TextUtils.isEmpty(strRobotIds)) {
            return;
        }
        List<String> listRobotID = GsonUtils.fromJsonList(strRobotIds, new TypeToken<List<String>>() {
        }.getType());
        if (listRobotID == null || listRobotID.isEmpty()) {
            return;
        }
        for (String robotId : listRobotID) {
            LogUtils.logDebug("LiveTopLayout", "robotID = " + robotId);
            if (avatarAdapter != null) {
                avatarAdapter.removeViewer(robotId);
            }
        }

        memberCount -= listRobotID.size();
        if (memberCount < 0) {
            memberCount = 0;
        }
        updateMemberCountText();
    }

    /**
     * Counts a viewer only if the adapter accepts them; a false from the adapter leaves the count
     * unchanged. With no adapter yet, the count still goes up by one.
     */
    public boolean addViewer(UserInfo viewer) {
        if (viewer == null) {
            return false;
        }
        if (avatarAdapter != null) {
            if (!avatarAdapter.addViewer(viewer)) {
                return false;
            }
        }

        memberCount++;
        updateMemberCountText();
        return true;
    }

    /**
     * The count drops by one but never below zero, even if the viewer was not in the list.
     */
    public void removeViewer(UserInfo viewer) {
        if (viewer == null) {
            return;
        }
        if (avatarAdapter != null) {
            avatarAdapter.removeViewer(viewer.getUserId());
        }
        if (memberCount > 0) {
            memberCount--;
        }
        updateMemberCountText();
    }

    /**
     * Overwrites the member and diamond totals from the payload. Hearts change only on the player
     * side and only upward: 120 hearts and a praise count of 100 leave 120.
     */
    public void updateLiveStats(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        RoomStats stats = GsonUtils.fromJson(payload, RoomStats.class);
        if (stats != null) {
            setCurrentMemberCount(stats.getMemberNum());
            setTotalDiamondCount(stats.getAnchorDiamondNum());
            if (presenter != null && presenter.liveType == LiveCommonPresenter.LiveType.PLAYER) {
                long praiseNum = stats.getPraiseNum();
                if (praiseNum > heartCount) {
                    setHeartCount(praiseNum);
                }
            }
        }
    }

    /**
     * Forwards the viewer's seconds to the adapter as its score. Nothing happens without an
     * adapter.
     */
    public void updateViewerTime(UserInfo viewer, long secs) {
        if (viewer == null) {
            return;
        }
        if (avatarAdapter != null) {
            avatarAdapter.updateScore(viewer, secs);
        }
    }

    /**
     * Unlike addViewer, this ignores the adapter's result and never changes the member count.
     */
    public void refreshViewer(UserInfo viewer) {
        if (viewer == null) {
            return;
        }
        if (avatarAdapter != null) {
            avatarAdapter.addViewer(viewer);
        }
    }

    /**
     * Returns false when no adapter exists yet.
     */
    public boolean isViewerListed(String userId) {
        return avatarAdapter != null && avatarAdapter.containsViewer(userId);
    }

    /**
     * Clears viewers, the count, the gift box, the tips and all pending notification work. Diamond
     * and heart counts keep their values.
     */
    public void reset() {
        setCurrentMemberCount(0);
        if (avatarAdapter != null) {
            avatarAdapter.clear();
        }
        if (starredGiftBox != null) {
            starredGiftBox.setVisibility(GONE);
        }
        if (leaderboardTipsLayout != null) {
            leaderboardTipsLayout.setVisibility(GONE);
        }
        cancelAnimations();
    }

    /**
     * Removes all three posted Runnables and cancels any running slide. The cycle restarts only
     * through a new postShowNotification or showLeaderboardTips call.
     */
    public void cancelAnimations() {
        if (hideTipsRunnable != null) {
            this.removeCallbacks(hideTipsRunnable);
        }
        if (showNotificationRunnable != null) {
            this.removeCallbacks(showNotificationRunnable);
        }
        if (hideNotificationRunnable != null) {
            this.removeCallbacks(hideNotificationRunnable);
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
    }

    /**
     * Sets the header to 48 dp in landscape and 56 dp in portrait. The change appears on the next
     * layout pass.
     */
    public void updateHeaderHeight() {
        final boolean isHorizon = SystemHelper.isLandscape(getContext());
        View headerLay = findViewById(R.id.layout_top_viewer_info);
        if (headerLay != null) {
            headerLay.getLayoutParams().height = ScreenUtil.dpToPx(isHorizon ? 48.0F : 56.0F);
        }
    }

    private static final String TAG = "LiveTopLayout";

    /**
     * Moves the header and diamond entrance together. A fraction of 1 gives no offset, 0 gives the
     * full HEADER_OFFSET, and 0.25 gives three quarters of it.
     */
    public void setViewByValue(float scrollFraction) {
        float translateY = LivePlayerActivity.HEADER_OFFSET * (1 - scrollFraction);
        Log.d(TAG, "setViewByValue: " + translateY);
        if (headLayout != null) {
            headLayout.setTranslationY(translateY);
        }
        if (diamondEntranceLayout != null) {
            diamondEntranceLayout.setTranslationY(translateY);
        }

    }

    public TextView getMemberCountText() {
        return memberCountText;
    }

    /**
     * Makes the diamond entrance and avatar list INVISIBLE, keeping their space, while the
     * presenter reports a red envelope showing, and VISIBLE otherwise. Without a presenter it does
     * nothing.
     */
    private void updateVisibility() {
        if (presenter == null) {
            return;
        }
        boolean visibility = presenter.isRedEnvelopeShowing();
        if (diamondEntranceLayout != null) {
            diamondEntranceLayout.setVisibility(visibility ? INVISIBLE : VISIBLE);
        }
        if (avatarRecycler != null) {
            avatarRecycler.setVisibility(visibility ? INVISIBLE : VISIBLE);
        }
    }
}
