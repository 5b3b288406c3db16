/*
 * Shows a pull-to-refresh, paged list of live rooms to invite into a union live, loaded from
 * either the followings source or the recommended source depending on listType. setupList must run
 * after inflation: it creates the adapter over the items list and asks for the first page.
 * Refreshing asks for the first page again with an empty token, and scrolling down to the last row
 * asks for the page named by pageToken, where "-1" means no pages are left. onSuccess drops rooms
 * already seen, fetches the next page automatically when a page held only duplicates, and switches
 * the loading footer and the blank state.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.adapter.UnitedLiveListAdapter;
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitedLiveListLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, LiveRoomApi.InviteAnchorCallback {

    protected Activity activity;
    private RecyclerView recyclerView;
    private UnitedLiveListAdapter adapter;
    /**
     * Set when a next-page request starts and cleared by either response. It also stays true after
     * the end of the data is reached, until a refresh gets a response.
     */
    private boolean loadingMore = false;
    /**
     * An empty token asks for the first page, and the value "-1" returned by the server marks the
     * last page.
     */
    private String pageToken = "";
    /**
     * The list handed to the adapter; this class only clears it and appends to it.
     */
    private List<LiveRoomSummary> items = new ArrayList<>();
    /**
     * Live room ids already in items, used to drop repeats between pages; it is cleared whenever
     * items is cleared.
     */
    private Set<String> seenIds = new HashSet<>();
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private BlankLayout blankLayout;
    private LoadingView loadingView;
    /**
     * 1 loads followings and 2 loads recommendations; any other value makes loadData send no
     * request.
     */
    private int listType;


    public UnitedLiveListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.united_live__recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setOnRefreshListener(this);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    public void setupList(int listType, Activity activity) {
        this.listType = listType;
        this.activity = activity;
        // Uses recyclerView, so this must be called after onFinishInflate.
        adapter = new UnitedLiveListAdapter(this.activity, items, this.listType);
        recyclerView.setAdapter(adapter);
        loadData(true);
    }

    private void loadData(boolean isUpdate) {
        // Each request asks for 20 rooms; isUpdate picks the empty first-page token instead of
        // pageToken.
        String page = isUpdate ? "" : pageToken;
        switch (this.listType) {
            case 1:
                LiveRoomApi.getInviteAnchors("FOLLOWINGS", 20, page, this);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_pk_friends_load"));
                break;
            case 2:
                LiveRoomApi.getInviteAnchors("RECOMMEND", 20, page, this);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_pk_sugguests_load"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadData(true);
    }

    /**
     * One shared Runnable, posted 200 ms after each downward scroll; several posts can queue, but
     * after the first one starts a load, loadingMore makes the rest return early.
     */
    private Runnable loadMoreTrigger = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreTrigger, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Idle clears the image memory cache and dragging pauses image requests, so
                // scrolling does not compete with image loading.
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.clearMemoryCache(getContext());
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(getContext());
                    break;
            }
        }
    };

    /**
     * Loads only when the last adapter row is visible: with 20 rows and last visible position 19,
     * the next page is requested. Without a layout manager the position is taken as 0, which only
     * matches a list of one row.
     */
    private void checkLoadMore() {
        if (loadingMore) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = linearLayoutManager != null ? linearLayoutManager.findLastVisibleItemPosition() : 0;

        if (count > 0 && count - 1 == position) {
            // 没有更多数据
            if (pageToken.equals("-1")) {
                // Setting loadingMore here without a request stops repeated toasts on later
                // scrolls until a refresh response resets the flag.
                loadingMore = true;
                refreshLayout.setRefreshing(false);
                ToastUtils.showToastRes(R.string.no_more_data);
                return;
            }
            // 仍有分页
            blankLayout.setVisibility(INVISIBLE);
            loadingMore = true;
            loadData(false);
        }
    }

    @Override
    public void onSuccess(ArrayList<LiveRoomSummary> liveRooms, String tokenUsed,
                          String nextToken) {
        if(loadingView != null) {
            // The loading view is only set up on the first response and then dropped, so later
            // responses skip it.
            loadingView.initPaint();
            loadingView = null;
        }
        // 第一页数据清空
        if (TextUtils.isEmpty(tokenUsed)) {
            items.clear();
            seenIds.clear();
        }
        // 分页加载状态结束
        loadingMore = false;
        // 保存下一个token
        pageToken = nextToken;
        refreshLayout.setRefreshing(false);
        ArrayList<LiveRoomSummary> receivedList = new ArrayList<LiveRoomSummary>();
        for (LiveRoomSummary room : liveRooms) {
            if (!seenIds.contains(room.getLiveRoomId())) {
                seenIds.add(room.getLiveRoomId());
                receivedList.add(room);
            }
        }
        // 本页全部重复时继续加载下一页
        if (receivedList.size() == 0
                && !nextToken.equals("-1")) {
            loadData(false);
            return;
        }

        items.addAll(receivedList);
        // The adapter's loading footer stays on while more pages remain and turns off on the last
        // page.
        if (!nextToken.equals("-1")) {
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }
        // The blank state uses the same image for both sources with a message that matches the
        // source; otherwise it is hidden.
        if (items == null || items.size() == 0) {
            blankLayout.setVisibility(VISIBLE);
            switch (listType) {
                case 1:
                    blankLayout.updateBackground(R.drawable.img_blank_follower,
                            R.string.united_live_no_body_follow);
                    break;
                case 2:
                    blankLayout.updateBackground(R.drawable.img_blank_follower,
                            R.string.united_live_no_body_recommend);
                    break;
            }
        } else {
            blankLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onFailure(String tokenUsed, String message) {
        if(loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        if (TextUtils.isEmpty(message)) {
            items.clear();
            seenIds.clear();
            adapter.setShowLoading(false);
            blankLayout.setVisibility(VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork,
                    R.string.tip_not_network);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }
}
