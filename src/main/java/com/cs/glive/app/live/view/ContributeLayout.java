/*
 * Shows one anchor's ranking in a pull-to-refresh list with cursor paging, plus a strip with the
 * viewer's own rank. onFinishInflate must run before setup, because setup uses the child views it
 * finds. setup picks the request from rankType. Types 1 to 3 answer through onSuccess and onError;
 * type 4 answers through onRankingLoaded and onRankingError. Every callback writes to the shared
 * contributions list, nextCursor and isLoading. Scrolling down posts loadMoreIfNeeded, which asks
 * for the next page once the last row is visible.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.adapter.ContributionAdapter2;
import com.cs.glive.app.live.bean.FanBadge;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LevelTextView;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.UserContributionView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContributeLayout extends RelativeLayout
        implements com.cs.glive.view.widget.SwipeRefreshLayout.OnRefreshListener, GuardianTeamApi.RankingListener,
        LeaderboardApi.RankListCallback {

    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout currentRankLayout;
    private RecyclerView recyclerView;
    private BlankLayout blankLayout;
    private LoadingView loadingView;
    private ContributionAdapter2 adapter;
    /**
     * Set when loadMoreIfNeeded starts a page request or finds no page left, and cleared in
     * onSuccess, onError and onRankingLoaded; while it is set, loadMoreIfNeeded returns at once.
     */
    private boolean isLoading = false;
    /**
     * Cursor for the next page as last stored from a response; "-1" means no further page. It
     * starts empty, the same value requestPage sends for a first page.
     */
    private String nextCursor = "";
    /**
     * User ids already added by onSuccess, used to drop entries that repeat across pages; it is
     * cleared together with the list when a first page arrives or fails.
     */
    private Set<String> loadedUserIds = new HashSet<>();
    /**
     * Raw list given to the adapter; it holds RankUserBean entries from the leaderboard callbacks
     * or GuardianMember entries from the guardian callback, depending on rankType.
     */
    private List contributions = new ArrayList<>();
    protected Activity activity;
    private int rankType;
    private boolean isLandscape;
    private RankClickListener clickCallback;
    private String anchorId;
    private String sourceTag;

    /**
     * Runs the bottom-of-list check 200 ms after each downward scroll event, so several runs can
     * queue up; the isLoading flag stops all but the first of them from sending a request.
     */
    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            loadMoreIfNeeded();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a positive dy, meaning the list moved toward its end, schedules a check; upward
            // scrolls schedule nothing.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreTask, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Dragging pauses image loading and reaching idle clears the image memory cache; the
            // settling state changes neither.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.clearMemoryCache(getContext());
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(getContext());
                    break;
            }
        }
    };

    public ContributeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout, or the calls below throw
        // NullPointerException.
        recyclerView = (RecyclerView) findViewById(R.id.contribute_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        currentRankLayout = (FrameLayout) findViewById(R.id.current_rank_layout);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    public void setup(int type, Activity activity, String anchorId) {
        // With a null anchor id no adapter is created and no request is sent, so later scroll
        // checks find no adapter and do nothing.
        if (anchorId == null) {
            return;
        }
        rankType = type;
        this.activity = activity;
        this.anchorId = anchorId;
        // The adapter is told whether the viewer is the anchor, found by comparing the anchor id
        // with the logged-in user's id.
        adapter = new ContributionAdapter2(this.activity, contributions, anchorId.equals(UserProfile.getInstance().getUserId()), type);
        recyclerView.setAdapter(adapter);
        isLandscape = SystemHelper.isLandscape(activity);
        // In the anchor's own room the current-rank strip is hidden and the list keeps a 28 dp
        // bottom margin; in landscape the strip is hidden with no margin; otherwise the strip and
        // the layout's own margins stay.
        if (!TextUtils.isEmpty(this.anchorId) && this.anchorId.equals(UserProfile.getInstance().getUserId())) {
            currentRankLayout.setVisibility(GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtil.dip2px(28.0F);
            swipeRefreshLayout.setLayoutParams(layoutParams);
        } else if (isLandscape) {
            currentRankLayout.setVisibility(GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtil.dip2px(0.0F);
            swipeRefreshLayout.setLayoutParams(layoutParams);
        }
        // The first page is requested with flush set, so its response replaces any rows already
        // held.
        requestPage(true);
    }

    public void setupWithSource(int type, Activity activity, String anchorId, String source) {
        // The tag is stored before setup because setup already sends the first request, and that
        // request passes sourceTag along.
        sourceTag = source;
        setup(type, activity, anchorId);
    }

    private void requestPage(boolean flush) {
        // A flush sends an empty cursor; the response callbacks clear the list when their cursor
        // argument is empty.
        String cursor = flush ? "" : nextCursor;
        // Types 1 and 2 both load the contribution ranking in pages of 20 and differ only in the
        // boolean flag. Type 3 loads the watch-time ranking. Type 4 loads guardian members,
        // reported through the RankingListener callbacks. Any other type sends no request.
        switch (rankType) {
            case 1:
                LeaderboardApi.loadContributionRanking(anchorId, 20, cursor, true, sourceTag,this);
                break;
            case 2:
                LeaderboardApi.loadContributionRanking(anchorId, 20, cursor, false, sourceTag,this);
                break;
            case 3:
                LeaderboardApi.loadWatchTimeRanking(anchorId, 20, cursor, this);
                break;
            case 4:
                GuardianTeamApi.fetchMemberRankings(anchorId, sourceTag, "CURRENT_ROOM_RANK",cursor, this);
                break;
        }
    }

    private void loadMoreIfNeeded() {
        if (isLoading) {
            return;
        }
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            LinearLayoutManager ll = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = 0;
            if (ll != null) {
                lastPosition = ll.findLastVisibleItemPosition();
            }
            // A page is requested only when the last adapter position is visible; for example,
            // with 21 items a request starts once findLastVisibleItemPosition returns 20.
            if (itemCount > 0 && (itemCount - 1) == lastPosition) {
                // "-1" marks that there is no further page
                if ("-1".equals(nextCursor)) {
                    // isLoading is set here even though no request is made, so the toast shows
                    // once and further scrolls stay silent until a refresh brings a new response.
                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    blankLayout.setVisibility(View.INVISIBLE);
                    isLoading = true;
                    requestPage(false);
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page; the response callback that arrives stops
        // the spinner.
        swipeRefreshLayout.setRefreshing(true);
        requestPage(true);
    }

    @Override
    public void onSuccess(List<RankUserBean> rankData, RankUserBean meData, String cursor, String cursorLast) {
        // A response that arrives after the activity is gone is dropped before it touches any
        // view.
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        // The loading view is finished on the first response only; setting the field to null makes
        // later responses skip this step.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // An empty cursor marks a first-page response, so the rows and the seen-id set both start
        // over.
        if (TextUtils.isEmpty(cursor)) {
            contributions.clear();
            loadedUserIds.clear();
        }
        isLoading = false;
        // The server's cursor is stored before the 99-row cap below; the cap changes only the
        // local copy used to choose the footer.
        nextCursor = cursorLast;
        swipeRefreshLayout.setRefreshing(false);
        List<RankUserBean> validData = new ArrayList<RankUserBean>();
        // Entries whose user id is already listed are dropped, so a user who moves between pages
        // is not shown twice.
        for (RankUserBean userBean : rankData) {
            if (!loadedUserIds.contains(userBean.getUserId())) {
                loadedUserIds.add(userBean.getUserId());
                validData.add(userBean);
            }
        }
        // If every entry was a duplicate and more pages exist, the next page is fetched at once
        // instead of showing an unchanged list.
        if (validData.size() == 0 && !cursorLast.equals("-1")) {
            requestPage(false);
            return;
        }
        contributions.addAll(validData);
        // The list is capped at 99 rows. With 90 rows held and 20 new ones (110 in all), indexes
        // 109 down to 99 are removed, and the footer is then hidden as if no page remained.
        if (contributions.size() > 99) {
            for (int i = contributions.size() - 1; i >= 99; i--) {
                contributions.remove(i);
            }
            cursorLast = "-1";
        }
        if (!cursorLast.equals("-1")) {
            adapter.setShowFooter(true);
        } else {
            adapter.setShowFooter(false);
        }
        if (contributions == null || contributions.size() == 0) {
            blankLayout.setVisibility(VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.tip_no_contribute);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
        // The viewer's own rank goes into the strip: pinned entries use layout type 3 and other
        // entries type 2.
        if (meData != null && meData instanceof RankUserBean) {
            addRankView((int) meData.getRank(), meData.isPinned() ? 3 : 2, new FanBadge(meData));
        }
    }

    @Override
    public void onError(String cursor, String cursorLast) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        // A failed first page empties the list and shows the no-network blank; a failed later page
        // keeps its rows and only shows a toast. The current-rank strip is hidden in both cases.
        if (TextUtils.isEmpty(cursor)) {
            contributions.clear();
            loadedUserIds.clear();
            adapter.setShowFooter(false);
            blankLayout.setVisibility(VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.no_data);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
        currentRankLayout.setVisibility(GONE);
    }

    @Override
    public void onRankingLoaded(List<GuardianMember> list, GuardianMember meData, String cursor, String nextCursor) {
        if (!SystemHelper.isActivityAlive(activity)) {
            return;
        }
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // An empty cursor marks a first page; unlike onSuccess, guardian entries are neither
        // checked against nor recorded in loadedUserIds.
        if (TextUtils.isEmpty(cursor)) {
            contributions.clear();
        }
        isLoading = false;
        this.nextCursor = nextCursor;
        swipeRefreshLayout.setRefreshing(false);

        contributions.addAll(list);

        // 最多展示 999 条记录
        if (contributions.size() > 999) {
            for (int i = contributions.size() - 1; i >= 999; i--) {
                contributions.remove(i);
            }
            // Here the capped cursor is stored in the field itself, so a later scroll to the end
            // shows the no-more-data toast instead of sending a request.
            this.nextCursor = "-1";
        }
        if (!"-1".equals(this.nextCursor)) {
            adapter.setShowFooter(true);
        } else {
            adapter.setShowFooter(false);
        }
        if (contributions == null || contributions.size() == 0) {
            blankLayout.setVisibility(VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.tip_no_contribute);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
        if (meData != null) {
            // This callback passes layout type 4, which shows the fan badge in the strip.
            addRankView(meData.getRank(), 4, new FanBadge(meData));
        }
    }

    @Override
    public void onRankingError(int code, String cursor, String nextCursor) {
        // A guardian ranking failure only hides the current-rank strip.
        currentRankLayout.setVisibility(GONE);
    }

    public void setClickCallback(RankClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    private void addRankView(int rank, int type, FanBadge badge) {
        // A rank other than -1 is shown with the shared contribution row, bound with a zero-based
        // index, so rank 5 is bound as 4.
        if (rank != -1) {
            UserContributionView view = new UserContributionView(1, activity, rankType, isLandscape);
            view.bindData(rank - 1, false, badge);
            currentRankLayout.addView(view);
        } else {
            // Rank -1 gets its own inflated row instead, filled with the badge's avatar and name.
            View rootView = LayoutInflater.from(activity)
                                          .inflate(R.layout.layout_my_current_rank, currentRankLayout, false);
            ImageView avatarView = (ImageView) rootView.findViewById(R.id.avatar);
            TextView bindBtn = (TextView) rootView.findViewById(R.id.bindding_btn);
            TextView userName = (TextView) rootView.findViewById(R.id.user_name);
            LevelTextView levelTV = (LevelTextView) rootView.findViewById(R.id.level);
            FansBadgeView fansBadgeView = (FansBadgeView) rootView.findViewById(R.id.user_badge_level);
            View valueLayout = rootView.findViewById(R.id.value_layout);
            TextView currentRankTimeTips = (TextView) rootView.findViewById(R.id.current_rank_time_tips);

            ImageLoader.loadRoundedImageWithMargin(activity, badge.getHeadpic(), R.drawable.circle_avatar_default,
                    avatarView, ScreenUtil.dip2px(19.0F), 0);
            userName.setText(badge.getName());
            // Type 4 shows the fan badge level and badge name in place of the level label.
            if (type != 4) {
                levelTV.setVisibility(VISIBLE);
                levelTV.setLevel(badge.getLevel());
                fansBadgeView.setVisibility(GONE);
            } else {
                levelTV.setVisibility(GONE);
                fansBadgeView.setVisibility(VISIBLE);
                fansBadgeView.setContribution(badge.getFansLevel(), badge.getBadgeName());
            }
            // Type 3 shows the amount followed by the hour string instead of the button. Other
            // types show the button, which forwards to clickCallback when one is set.
            if (type == 3) {
                bindBtn.setVisibility(GONE);
                valueLayout.setVisibility(VISIBLE);
                currentRankTimeTips.setText(badge.getAmount() + LiveApplication.getInstance().getString(R.string.package_hour));
            } else {
                bindBtn.setVisibility(VISIBLE);
                valueLayout.setVisibility(GONE);
                bindBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null) {
                            clickCallback.onRankClick();
                        }
                    }
                });
            }
            currentRankLayout.addView(rootView);
        }
    }

    public interface RankClickListener {
        void onRankClick();
    }

}
