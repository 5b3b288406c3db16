/*
 * Base for swipe-refreshable live-room lists; a subclass supplies the data manager, the adapter
 * and the item list. setHostActivity must run first to create the presenter and adapter. onShow
 * then registers this view as the presenter's callback and loads or redraws the list, and onHide
 * unregisters it. Refreshes and page loads go through the presenter, which reports back through
 * onResult. That method posts the list update, delaying only empty-cookie results so the refresh
 * spinner stays up for about a second.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.BaseMainFragment;
import com.cs.glive.activity.fragment.LiveHomeFragment;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.banner.BaseLiveDataManager;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;

import java.util.List;

public abstract class BaseLiveListView<M extends BaseLiveDataManager, A extends BaseLiveAdapter>
        extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, BaseMainFragment.PageLifecycle,
        LiveHomeFragment.TabTitleUpdatable, BaseLiveAdapter.OnLoadListener, ResultCallback {

    protected RecyclerView recyclerView;

    protected A adapter;

    protected BlankLayout blankLayout;

    protected com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;

    /**
     * True between onShow and onHide; it makes repeated onShow or onHide calls return early.
     */
    private boolean refreshing;

    /**
     * Set when a refresh starts; onResult measures the spinner's minimum display time from it.
     */
    protected long lastRefreshTime;

    protected Activity activity;

    protected M presenter;

    public BaseLiveListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLiveListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.live_list);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setOnRefreshListener(this);
        blankLayout = findViewById(R.id.blank_layout);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Type 1 (ViewCompat.TYPE_NON_TOUCH) stops the non-touch nested scroll on every
                // scroll state change.
                BaseLiveListView.this.recyclerView.stopNestedScroll(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        AfEvents.trackEvent("af_refresh_home", UserProfile.getInstance().getUserId());
        requestRefresh();
    }

    @Override
    public void onResult(final DataResult result, int id, final Object... objects) {
        // Expects a String as the first extra argument; an empty or null value triggers the delay
        // below.
        String cookies = (String) objects[0];

        boolean noData = TextUtils.isEmpty(cookies);
        // The delay tops the refresh up to one second, capped at 800 ms: a refresh 300 ms ago
        // gives 700, 100 ms ago gives 900 cut to 800, and 1500 ms ago gives -500 raised to 0.
        long delay = noData ? 1000 - System.currentTimeMillis() + lastRefreshTime : 0;
        delay = Math.min(Math.max(0, delay), 800);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (result) {
                    case NO_DATA:
                    case SUCCESS:
                        updateList();
                        break;

                    // Failures keep the old items, update the blank state and pull the loading
                    // footer back out of view.
                    default:
                        updateEmptyView();
                        scrollToLastItem();
                        break;
                }

                refreshLayout.setRefreshing(false);
            }
        }, delay);
    }

    protected void updateList() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (adapter != null) {
            // Replaces the adapter's items with the subclass's current list before the full
            // redraw.
            adapter.setItems(getItems());
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    protected void updateEmptyView() {
        if (adapter.isEmpty()) {
            // Chooses between the no-live and the no-network empty state based on current
            // connectivity.
            boolean isNetworkOn = NetworkMonitor.getInstance(getContext()).isNetworkAvailable();
            if (isNetworkOn) {
                blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.tip_no_data);
            } else {
                blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            }
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void scrollToLastItem() {
        final View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        int position = recyclerView.getChildAdapterPosition(lastView);
        // -1 means the last child has no adapter position, so there is nothing to adjust.
        if (position == -1) {
            return;
        }

        boolean showLoading = adapter.isLoadingItem(position);
        if (showLoading) {
            View preView = recyclerView.getChildAt(recyclerView.getChildCount() - 2);
            int[] rvLocation = new int[2];
            int[] preViewLocation = new int[2];
            recyclerView.getLocationInWindow(rvLocation);
            preView.getLocationInWindow(preViewLocation);

            // This is the gap between the previous row's bottom and the list's bottom; scrolling
            // back by it hides the footer. With list top 200, height 1000, and previous row top
            // 900, height 200, the gap is 100 and the list scrolls back 100 px.
            int disTop = rvLocation[1] + recyclerView.getHeight() - preViewLocation[1] - preView.getHeight();
            recyclerView.smoothScrollBy(0, -disTop);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A full rebind follows one second after the scroll starts.
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    @Override
    public void onLoadMore(int itemCount) {
        LogUtils.logDebug("BaseListView", "setLoading: onLoadNext: ");
        // When there are no more pages, the list is redrawn on a later pass of the message loop
        // instead of loading more.
        if (!presenter.hasMorePages()) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateList();
                }
            });
        } else {
            loadNextPage();
        }
    }

    @Override
    public void onShow() {
        if (refreshing) {
            return;
        }
        refreshing = true;

        refreshLayout.setRefreshing(false);
        presenter.setCallback(this);

        // An empty adapter triggers a fresh load; otherwise the cached items are redrawn.
        if (adapter.isEmpty()) {
            requestRefresh();
        } else {
            updateList();
        }
        onAfterShow();
    }

    protected void onAfterShow() {
    }

    protected void onAfterHide() {
    }

    private void requestRefresh() {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_home_refresh").setPosition("16"));
        // The spinner shows only when the presenter accepts the refresh, and it is posted so it
        // runs after the current pass.
        if (reloadLiveData()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    private boolean reloadLiveData() {
        LogUtils.logDebug("BaseListView", "reload: Live data");
        lastRefreshTime = System.currentTimeMillis();
        return presenter.refresh();
    }

    @Override
    public void onHide() {
        if (!refreshing) {
            return;
        }
        refreshing = false;

        // Unregisters this view from the presenter, undoing the setCallback made in onShow.
        presenter.clearCallback();

        onAfterHide();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onDestroyPage() {
        ImageLoader.releaseResources(getContext());
    }

    /**
     * Builds the presenter and adapter from the subclass factories; onShow, onResult and
     * onLoadMore all depend on these existing.
     */
    @Override
    public void setHostActivity(Activity activity) {
        this.activity = activity;
        presenter = createPresenter();
        adapter = createAdapter(this.activity);
        adapter.setLoadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public abstract M createPresenter();

    public abstract A createAdapter(Activity activity);

    protected abstract List<BaseLiveAdapter.ListItem> getItems();

    @Override
    public void onScrollStateChanged(int newState) {
    }

    public void loadNextPage() {
        presenter.loadNextPage();
    }

    // Scrolls back to the top, or refreshes when the list is already at the top.
    @Override
    public void scrollToTopOrRefresh() {
        if (recyclerView != null) {
            boolean notAtTop = recyclerView.canScrollVertically(-1);
            if (notAtTop) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                requestRefresh();
            }
        }
    }

    @Override
    public void updateTitle(String title) {
        // Redraws only when the presenter reports that it removed a room for this title.
        boolean successToRemove = presenter.removeRoom(title);
        if (successToRemove) {
            updateList();
        }
    }
}
