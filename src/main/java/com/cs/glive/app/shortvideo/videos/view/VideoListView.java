/*
 * Base view for a two-column staggered grid of short videos with pull-to-refresh and a blank
 * placeholder. setHostActivity builds the source and adapter from subclass factories; onShow
 * attaches this view as the source's ResultCallback and either shows cached videos or starts a
 * refresh, and onHide detaches it. Each source result redraws the whole list from
 * source.getVideos().
 */
package com.cs.glive.app.shortvideo.videos.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.BaseMainFragment;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.videos.adapter.BaseVideoAdapter;
import com.cs.glive.app.shortvideo.videos.source.VideoDataSource;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.ToastUtils;
import com.gau.go.gostaticsdk.f.b;

import java.util.List;

public abstract class VideoListView<M extends VideoDataSource, A extends BaseVideoAdapter> extends RelativeLayout
        implements BaseMainFragment.PageLifecycle
        , BaseLiveAdapter.OnLoadListener, ResultCallback {

    private RecyclerView recyclerView;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private BlankLayout blankLayout;

    protected Activity activity;
    protected A adapter;
    protected M source;

    /**
     * Start time of the last refresh, used to keep the spinner up for a minimum time.
     */
    private long lastRefreshTime;
    /**
     * True between onShow and onHide, which lets each of them ignore repeated calls.
     */
    protected boolean loading = false;

    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.video_list);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        blankLayout.setVisibility(GONE);

        refreshLayout.setOnRefreshListener(this::b_);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                VideoListView.this.recyclerView.stopNestedScroll(1);
            }
        });
    }

    @Override
    public void setHostActivity(Activity activity) {
        this.activity = activity;

        // The source must exist before the adapter, because subclass adapter factories cast and
        // pass the source field; onShow needs both, so this runs first.
        source = createSource();
        adapter = createAdapter(activity);
        adapter.setLoadListener(this);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // With zero durations and change animations off, the full notifyDataSetChanged after each
        // result redraws items without animating them.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    public void b_() {
        refreshData();
    }

    public abstract A createAdapter(Activity activity);

    public abstract M createSource();

    @Override
    public void onResult(DataResult result, int flag, Object... extras) {
        // extras[0] is the cursor the result was requested at, and 0 marks a first page.
        final boolean isRefreshData = ((Long) extras[0]).longValue() == 0;
        // A first-page load keeps the refresh indicator up for a short minimum time
        long timeout = Math.min(Math.max(1000 - System.currentTimeMillis() + lastRefreshTime, 0), 800);
        // Later pages skip the wait. Example: a first page arriving 300 ms after the refresh began
        // waits min(max(1000 - 300, 0), 800) = 700 ms; after 100 ms it waits the 800 ms cap, and
        // after 1500 ms it waits 0.
        if (!isRefreshData) {
            timeout = 0;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBlank();

                // Redraws the whole list and turns off the spinner whatever the result was.
                showVideos(source.getVideos(), source.canLoadMore());
                refreshLayout.setRefreshing(false);
            }
        }, timeout);
    }


    public void updateBlank() {
        // Both branches hide the button; only the image and text differ, chosen by whether the
        // network is available.
        if (source.isEmpty()) {
            ((LayoutParams)blankLayout.getLayoutParams()).bottomMargin =  b.a(100.0F);
            blankLayout.setVisibility(VISIBLE);
            if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
                blankLayout.hideButton();
                blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.video_no_data);
            } else {
                blankLayout.hideButton();
                blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            }
        } else {
            blankLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onDestroyPage() {

    }

    @Override
    public void onShow() {
        if (loading) {
            return;
        }

        loading = true;
        refreshLayout.setRefreshing(false);

        // Results arrive only while attached; videos loaded earlier are shown below without a new
        // request.
        source.setListener(this);

        List<ShortVideoInfo> videos = source.getVideos();
        if (videos == null || videos.isEmpty()) {
            refreshData();
        } else {
            showVideos(videos, source.canLoadMore());
        }

        // Hook run on every show that gets past the guard, whether or not a refresh started.
        onPostLoad();
    }

    @Override
    public void onHide() {
        if (!loading) {
            return;
        }

        loading = false;
        // Results that arrive while hidden are dropped, so the next onShow redraws from the
        // source's cached list.
        source.clearListener();
    }

    @Override
    public void onLeave() {

    }

    protected void onPostLoad() {

    }

    public void loadMore() {
        source.loadMore();
    }

    private void refreshData() {
        // The spinner is switched on in a posted runnable, while the reset and its request start
        // right away.
        post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        lastRefreshTime = System.currentTimeMillis();

        // Sets the cursor to 0 and requests the first page; the matching response clears
        // previously loaded videos.
        source.reset();
    }

    private void showVideos(List<ShortVideoInfo> videos, boolean canLoadMore) {
        if (adapter != null) {
            recyclerView.stopScroll();
            adapter.setVideos(videos, canLoadMore);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore(int position) {
        // Called by the adapter when the end of the list is reached; when the source has no next
        // cursor, a toast is shown instead of a request.
        if (!source.canLoadMore()) {
            ToastUtils.showToast("没有数据");
            return;
        }

        loadMore();
    }

    @Override
    public void scrollToTopOrRefresh() {
        if (recyclerView != null) {
            // A list that cannot scroll up is at the top, so this refreshes; otherwise it only
            // jumps to the first item.
            if (!recyclerView.canScrollVertically(- 1)) {
                refreshData();
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {

    }
}
