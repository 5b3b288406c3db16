/*
 * Shows a user's contribution ranking in pages of 20, capped at 99 rows. onCreate and
 * pull-to-refresh request the first page with an empty cursor. Scrolling down schedules a check
 * that asks for the next page with the stored cursor once the last row is visible, or shows a
 * no-more-data toast when the cursor is "-1". onSuccess and onError handle every request, and
 * loadingMore blocks a second page request until one of them runs. Pull-to-refresh stays disabled
 * until the first answer arrives.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.live.adapter.ContributionAdapter;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的贡献榜单
 */

public class ContributionListActivity extends BaseAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, LeaderboardApi.RankListCallback, NormalHeadLayout.OnNormalHeadClickListener {

    /**
     * Passed to the adapter at creation; callbacks clear and refill it in place and never replace
     * it.
     */
    private ArrayList<RankUserBean> items = new ArrayList<>();
    private ContributionAdapter adapter;
    private RecyclerView recyclerView;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private NormalHeadLayout headLayout;
    private BlankLayout blankLayout;

    private String userId;
    /**
     * Read from an "is_from_living" extra that launch never sets, so it is false when the screen
     * is started through launch.
     */
    private boolean fromLiving;
    /**
     * Cursor for the next page, taken from lastCursor of the latest success; "-1" marks the end.
     * It is null until the first success.
     */
    private String nextCursor;
    /**
     * Set only when setRefreshingWithMinDelay(true) runs, and 0 until then.
     */
    private long lastRefreshTime;
    /**
     * True while a next-page request is pending, and also once the end is reached; either success
     * or error callback clears it.
     */
    private boolean loadingMore = false;

    public static void launch(Activity activity, String userId) {
        Intent intent = new Intent(activity, ContributionListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);

        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setTitle(getString(R.string.my_contribution));
        headLayout.setNormalHeadOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this, android.R.color.holo_green_light),
                ContextCompat.getColor(this, android.R.color.holo_orange_light),
                ContextCompat.getColor(this, android.R.color.holo_red_light));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_follow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);

        userId = getIntent().getStringExtra("user_id");
        fromLiving = getIntent().getBooleanExtra("is_from_living", false);

        adapter = new ContributionAdapter(this, items, fromLiving);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        loadingView.show();
        // First page: 20 rows and an empty cursor. onSuccess clears items when the callback's
        // cursor is empty.
        LeaderboardApi.loadContributionRanking(userId, 20, "", true, "", this);
    }

    @Override
    public   void onRefresh() {
        // Reloads the first page the same way onCreate does, but without the full-screen loading
        // view.
        LeaderboardApi.loadContributionRanking(userId, 20, "", true, "", this);
    }

    // 加载下一次的数据
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls schedule a check, 200 ms later. Each scroll event posts the
            // runnable again, and loadingMore stops those repeated checks from sending duplicate
            // requests.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Image requests are paused while the user drags, and the memory cache is
                    // cleared each time scrolling stops.
                    ImageLoader.clearMemoryCache(ContributionListActivity.this);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(ContributionListActivity.this);
                    break;
            }
        }
    };

    /**
     * Next-page check. It returns early while loadingMore is set, and otherwise acts only when the
     * last adapter position is the last visible one, e.g. 20 items with last visible position 19.
     */
    private void onBannersFailed() {
        if (loadingMore) {
            return;
        }

        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            int lastPos = 0;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                lastPos = layoutManager.findLastVisibleItemPosition();
            }
            if (itemCount > 0 && itemCount - 1 == lastPos) {
                // A cursor of "-1" ends paging. loadingMore stays true, so later scroll checks
                // return at once until a callback clears it.
                if (nextCursor.equals("-1")) {
                    loadingMore = true;
                    setRefreshingWithMinDelay(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                } else {
                    blankLayout.setVisibility(View.INVISIBLE);
                    loadingMore = true;
                    LeaderboardApi.loadContributionRanking(userId, 20, nextCursor, true, "", this);
                }
            }
        }
    }

    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            onBannersFailed();
        }
    };

    @Override
    public  void  onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    /**
     * Stopping the spinner is delayed so it stays up until at least 1000 ms after it started, but
     * never waits more than 800 ms.
     */
    private void setRefreshingWithMinDelay(boolean refreshing) {
        if (refreshing) {
            refreshLayout.setRefreshing(true);
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // Worked values: started 300 ms ago gives 700; 100 ms ago gives 900, capped to 800;
            // 1500 ms ago gives -500, raised to 0. With lastRefreshTime still 0 the result is 0.
            long delay = Math.min(Math.max(1000 - System.currentTimeMillis() + lastRefreshTime, 0), 800);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, delay);

        }
    }

    @Override
    public void onSuccess(List<RankUserBean> beans, RankUserBean currentUser, String cursor, String lastCursor) {
        refreshLayout.setEnabled(true);
        // The full-screen loader is used only for the first load; after initPaint the field is
        // nulled so later callbacks skip it.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // An empty cursor means a first-page response, so old rows are replaced instead of
        // appended.
        if (TextUtils.isEmpty(cursor)) {
            items.clear();
        }
        loadingMore = false;
        nextCursor = lastCursor;
        setRefreshingWithMinDelay(false);
        items.addAll(beans);
        // Rows past index 98 are removed from the end, e.g. five pages of 20 make 100 rows, index
        // 99 is removed and 99 remain. cursorTemp is "-1" here, so the loading footer is turned
        // off once the cap is hit.
        if (items.size() > 99) {
            String cursorTemp = "-1";
            for (int i = items.size() - 1; i >= 99; i--) {
                items.remove(i);
            }
            if (!cursorTemp.equals("-1")) {
                adapter.setShowLoading(true);
            } else {
                adapter.setShowLoading(false);
            }
        } else {
            // Below the cap, the footer shows while the server cursor is not "-1".
            if (!lastCursor.equals("-1")) {
                adapter.setShowLoading(true);
            } else {
                adapter.setShowLoading(false);
            }
        }
        // An empty result shows the no-contribution blank page instead of an empty list.
        if (items == null || items.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.tip_no_contribute);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(String errorCode, String response) {
        refreshLayout.setEnabled(true);
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        setRefreshingWithMinDelay(false);
        // Any failure, including one for a later page, drops all rows and shows the no-network
        // blank page.
        items.clear();
        adapter.setShowLoading(false);
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.no_data);
    }


}
