/*
 * Shows a paged, pull-to-refresh leaderboard for one of four ranking kinds, with a header row for
 * the current user. setup stores the rank type, passes the items list to a UserRankAdapter and
 * requests the first page. LeaderboardApi answers through onSuccess or onError, and both treat an
 * empty request cursor as a first-page reply. Downward scrolls schedule checkLoadMore, which asks
 * for the next page once the last row is visible, using the cursor saved from the previous reply.
 * Each page is de-duplicated by user id before it is appended.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.live.adapter.UserRankAdapter;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.LevelTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RankListLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, LeaderboardApi.RankListCallback {

    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BlankLayout blankLayout;
    private com.cs.glive.view.LoadingView loadingView;
    private UserRankAdapter adapter;
    private int rankType;
    protected Activity activity;
    private String cursor;
    private boolean loadingMore;
    private boolean filterFlag;
    private TextView rankNumView;
    private ImageView avatarView;
    private TextView nameView;
    private AnchorLevelView anchorLevelView;
    private LevelTextView levelTextView;
    private TextView contributeView;

    public RankListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.contribute_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until the first reply arrives. At that point onSuccess or
        // onError drops the loading view and enables it.
        refreshLayout.setEnabled(false);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        loadingView = (com.cs.glive.view.LoadingView) findViewById(R.id.loading_view);

        rankNumView = (TextView) findViewById(R.id.rank_num);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        anchorLevelView = (AnchorLevelView) findViewById(R.id.anchor_level);
        levelTextView = (LevelTextView) findViewById(R.id.level_text);
        contributeView = (TextView) findViewById(R.id.llc_contribute);
        // Both level widgets start hidden, and bindUserInfo reveals the one that matches the rank
        // type.
        levelTextView.setVisibility(GONE);
        anchorLevelView.setVisibility(GONE);
    }

    /**
     * Must run after inflation, because it uses recyclerView. filterFlag is passed unchanged to
     * every LeaderboardApi call.
     */
    public void setup(int rankType, boolean filterFlag, Activity activity) {
        this.rankType = rankType;
        this.activity = activity;
        adapter = new UserRankAdapter(this.activity, items, rankType);
        recyclerView.setAdapter(adapter);
        this.filterFlag = filterFlag;
        loadData(true);
    }

    private void loadData(boolean init) {
        // A first load sends an empty cursor, which is how the callbacks recognise a first-page
        // reply; later loads send the cursor returned by the previous reply. Types 1 and 2 call
        // the contribution ranking with false and true as the first argument, and 3 and 4 call the
        // diamond ranking the same way. Every request asks for 15 entries, and any other type
        // sends no request.
        String cursor = init ? "" : this.cursor;
        switch (rankType) {
            case 1:
                LeaderboardApi.loadAnchorContributionRanking(false, filterFlag, 15, cursor, this);
                break;
            case 2:
                LeaderboardApi.loadAnchorContributionRanking(true, filterFlag, 15, cursor, this);
                break;
            case 3:
                LeaderboardApi.loadAnchorDiamondRanking(false, filterFlag, 15, cursor, this);
                break;
            case 4:
                LeaderboardApi.loadAnchorDiamondRanking(true, filterFlag, 15, cursor, this);
                break;
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) count. Each one posts a fresh check 200ms later,
            // so one fling can queue several checks, and loadingMore makes the later ones return
            // early.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreTask, 200);
            }
        }
    };

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    /**
     * Requests the next page only when the adapter's last item is also the last visible position.
     * A cursor of -1 marks the end: a toast is shown and loadingMore stays true, so further
     * scrolls do nothing until a new reply resets the flag.
     */
    private void checkLoadMore() {
        if (loadingMore)
            return;
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int findLastVisibleItemPosition = 0;
            if (layoutManager != null) {
                findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
            if (itemCount > 0 && (itemCount - 1 == findLastVisibleItemPosition)) {
                if (cursor.equals("-1")) {
                    loadingMore = true;
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    blankLayout.setVisibility(View.INVISIBLE);
                    loadingMore = true;
                    loadData(false);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page. The reply then clears items and seenIds and rebinds the
        // header.
        refreshLayout.setRefreshing(true);
        loadData(true);
    }

    /**
     * items is the list handed to the adapter in setup. seenIds holds every user id already
     * appended, so later pages can skip repeats.
     */
    private List<RankUserBean> items = new ArrayList<>();
    private Set<String> seenIds = new HashSet<>();

    @Override
    public void onSuccess(List<RankUserBean> data, RankUserBean user, String cursor, String nextCursor) {
        // An empty request cursor means this reply answers a first load or a refresh, so earlier
        // rows and ids are dropped and the header is rebound. The state listener hears the user's
        // highlighted flag only on the first such reply.
        if (TextUtils.isEmpty(cursor)) {
            items.clear();
            seenIds.clear();
            bindUserInfo(user);
            if (firstLoad && stateListener != null) {
                stateListener.onStateChanged(user.isHighlighted());
                firstLoad = false;
            }
        }
        // Runs once, because loadingView is set to null after the first reply, whether it succeeds
        // or fails.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
            refreshLayout.setEnabled(true);
        }
        loadingMore = false;
        // The cursor is stored before de-duplication, so an automatic follow-up request continues
        // from this reply's next cursor.
        this.cursor = nextCursor;
        refreshLayout.setRefreshing(false);
        // 处理去重
        List<RankUserBean> tempList = new ArrayList<>();
        for (RankUserBean item : data) {
            if (!seenIds.contains(item.getUserId())) {
                seenIds.add(item.getUserId());
                tempList.add(item);
            }
        }
        // 当所有数据都重复，跳到下一页查询
        if (tempList.size() == 0 && !nextCursor.equals("-1")) {
            loadData(false);
            return;
        }
        items.addAll(tempList);
        // 处理移除转圈
        if (!nextCursor.equals("-1")) {
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }
        // The blank view depends on the accumulated list, so a later page with no new entries
        // still keeps the earlier rows showing.
        if (items != null && items.size() != 0) {
            blankLayout.setVisibility(View.INVISIBLE);
        } else {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.no_data);
        }

    }

    @Override
    public void onError(String msg, String cursor) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
            refreshLayout.setEnabled(true);
        }
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        // A failed first page clears the list and shows the no-network blank view. A failed later
        // page keeps the existing rows and only shows a toast.
        if (TextUtils.isEmpty(cursor)) {
            items.clear();
            adapter.setShowLoading(false);
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }

    private void bindUserInfo(RankUserBean userBean) {
        // Fills the header for the current user. The name's maximum width is the screen width less
        // 216dp.
        nameView.setText(userBean.getName());
        nameView.setMaxWidth(ScreenUtil.screenWidth - ScreenUtil.dpToPx(216.0F));
        // Types 1 and 2 show the coins icon and the user level, and types 3 and 4 show the
        // diamonds icon and the anchor level. In both cases the text formats getScoreBehind into
        // the matching string.
        switch (rankType) {
            case 1:
            case 2:
                contributeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_coins_big, 0);
                RtlHelper.setCompoundDrawablesRelativeResCompat(contributeView, 0, 0, R.drawable.ic_coins_big, 0);
                levelTextView.setVisibility(View.VISIBLE);
                levelTextView.setLevel(userBean.getUserLevel());
                contributeView.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.coins_rank_fall, TextHelper.formatCount(userBean.getScoreBehind()))));
                break;
            case 3:
            case 4:
                contributeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_common_diamonds, 0);
                RtlHelper.setCompoundDrawablesRelativeResCompat(contributeView, 0, 0, R.drawable.ic_common_diamonds, 0);
                anchorLevelView.setVisibility(View.VISIBLE);
                anchorLevelView.setLevel(userBean.getAnchorLevel());
                contributeView.setText(TextHelper.fromHtmlCompat(getResources().getString(R.string.diamonds_rank_fall, TextHelper.formatCount(userBean.getScoreBehind()))));
                break;
        }
        // A rank of -1 shows the no-rank icon instead of a number, and rankNumView's text is left
        // unchanged in that case.
        if (userBean.getRank() == -1L) {
            rankNumView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.ic_rank_norank), null, null, null);
        } else {
            rankNumView.setText(String.valueOf(userBean.getRank()));
        }
        ImageLoader.loadRoundedObjectImage(getContext(), userBean.getHeadpic(), R.drawable.circle_avatar_default, avatarView, avatarView.getLayoutParams().width);
    }

    private OnStateChangeListener stateListener;

    /**
     * The listener is called once, from the first first-page success, with user.isHighlighted().
     */
    public void setShowGlobalIconImpl(OnStateChangeListener listener) {
        stateListener = listener;
    }

    private boolean firstLoad = true;

    public interface OnStateChangeListener {
        void onStateChanged(boolean open);
    }
}
