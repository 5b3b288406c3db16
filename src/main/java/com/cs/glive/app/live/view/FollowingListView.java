/*
 * Shows the followed-anchor feed: a swipe-to-refresh RecyclerView backed by a FollowingDataManager
 * and a FollowDynamicsAdapter, with a BlankLayout shown in its place while the adapter is empty.
 * setHostActivity has to run after inflation and before the page is shown, since it creates the
 * manager and adapter that every other method uses. onShow registers this view as the manager's
 * callback and either reloads or shows cached data, and onHide removes it. Results come back
 * through onResult, which updates the adapter, switches between list and blank state and stops the
 * spinner; onLoadMore pages either rooms or videos.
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

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.fragment.BaseMainFragment;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.FollowDynamicsAdapter;
import com.cs.glive.app.live.banner.FollowingDataManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;

import java.util.List;

public class FollowingListView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener,
        BaseMainFragment.PageLifecycle, BaseLiveAdapter.OnLoadListener,ResultCallback{


    private FollowingDataManager presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private BlankLayout blankLayout;
    private Activity activity;
    private FollowDynamicsAdapter adapter;
    /**
     * Time the last reload started; onResult uses it to keep the refresh spinner up for a short
     * minimum span.
     */
    private long lastRequestTime;
    /**
     * True while the page is shown, so repeated onShow or onHide calls register or clear the
     * callback only once.
     */
    private boolean loading = false;

    public FollowingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.live_list);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        LayoutParams layoutParams = (LayoutParams) blankLayout.getLayoutParams();
        // Changing the existing params object takes effect on the next layout pass.
        layoutParams.bottomMargin = com.gau.go.gostaticsdk.f.b.a(100.0F);
    }

    private void refreshList(){
        // The refresh is reported with parameter "18" whether or not the reload actually starts.
        EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("t000_home_refresh").addParam("18"));
        // The spinner is shown only when reload reports that a request started; posting moves the
        // call to a later pass of the UI loop.
        if (requestLiveData()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    private boolean requestLiveData(){
        LogUtils.logDebug("FollowListView", "reload: Live data");
        // Taken before the request so the delay in onResult counts the full time since the reload.
        lastRequestTime = System.currentTimeMillis();
        return presenter.reload();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }


    @Override
    public void onResult(final DataResult result, int newVideoCount, Object... objs) {
        // objs needs at least one element, and its first must be a String or null.
        boolean preCache = TextUtils.isEmpty((String) objs[0]);
        // A null or empty first argument holds the update back until about one second after the
        // reload, capped at 800 ms: a result after 300 ms waits 700, one after 100 ms waits 800,
        // and one after 1200 ms waits 0. A non-empty argument applies the update at once.
        long delay = preCache ? Math.min(Math.max(1000 - System.currentTimeMillis() + lastRequestTime, 0), 800) : 0;
        // Videos are read now, before the delay, while rooms, paging flags and extra
        // recommendations are read when the runnable runs.
        final List videoItems = presenter.getSortedVideos();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (result){
                    case SUCCESS:
                    case NO_DATA:
                        if (adapter != null) {
                            adapter.updateData(presenter.getSortedRooms(), presenter.hasMore(),videoItems,presenter.hasMoreVideos(),presenter.getExtraRecommendRooms());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        // Other results leave the adapter's data unchanged and only pull a
                        // trailing loading row out of view.
                        checkLastItemVisible();
                        break;
                }

                if (adapter.isEmpty()){
                    recyclerView.setVisibility(INVISIBLE);
                    if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
                        blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.tip_no_data);
                    }else {
                        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
                    }
                    blankLayout.setVisibility(VISIBLE);
                }else{
                    recyclerView.setVisibility(VISIBLE);
                    blankLayout.setVisibility(INVISIBLE);
                }

                // Called on every path, so a spinner started by refreshList always stops.
                refreshLayout.setRefreshing(false);
            }
        }, delay);
        if (newVideoCount >0){
            // Counts over 99 are shown as "99+", so 150 new videos appears as "99+".
            ToastUtils.showToast(String.format(LiveApplication.getInstance().getString(R.string.follow_video_update_tip),newVideoCount>99?"99+":String.valueOf(newVideoCount)));
        }

    }

    /**
     * If the last laid-out child is the adapter's loading row, scrolls so the second-to-last
     * child's bottom meets the list's bottom edge, then refreshes the adapter one second later.
     * For example, with the list bottom at 1800 and that child's bottom at 1650 in window
     * coordinates, y is 150 and the list scrolls by -150.
     */
    public void checkLastItemVisible(){
        View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        int adapterPosition = recyclerView.getChildAdapterPosition(view);
        // Stops when the last child has no adapter position.
        if (adapterPosition == RecyclerView.NO_POSITION) return;


        if (adapter.isLoadingItem(adapterPosition)){
            View childAt = recyclerView.getChildAt(recyclerView.getChildCount() - 2);
            int[] locationR = new int[2];
            int[] locationC = new int[2];
            recyclerView.getLocationInWindow(locationR);
            childAt.getLocationInWindow(locationC);
            int y = locationR[1] + recyclerView.getHeight() - locationC[1] - childAt.getHeight();
            recyclerView.smoothScrollBy(0,-y);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            },1000);
        }
    }

    public void requestNextPage(){
        presenter.loadVideos();
    }

    /**
     * At the very top, where the list cannot scroll further up, it reloads; otherwise it only
     * scrolls smoothly back to the first item.
     */
    @Override
    public void scrollToTopOrRefresh() {
        if (recyclerView != null){
            if (!recyclerView.canScrollVertically(-1)){
                refreshList();
            }else{
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Same adapter and blank-state update as onResult, but it runs at once and reads videos at
     * call time; onShow uses it when the manager already holds data.
     */
    private void updateBlankState(){
        if (adapter != null) {
            adapter.updateData(presenter.getSortedRooms(), presenter.hasMore(),presenter.getSortedVideos(),presenter.hasMoreVideos(),presenter.getExtraRecommendRooms());
            adapter.notifyDataSetChanged();
        }

        if (adapter.isEmpty()){
            recyclerView.setVisibility(INVISIBLE);
            if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
                blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.tip_no_data);
            }else {
                blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            }
            blankLayout.setVisibility(VISIBLE);
        }else{
            recyclerView.setVisibility(VISIBLE);
            blankLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onShow() {
        if (loading) return;
        loading = true;
        // Clears any spinner left over from a previous showing before deciding whether to reload.
        refreshLayout.setRefreshing(false);
        presenter.setCallback(this);
        // An empty manager triggers a network reload; otherwise the cached data is shown without a
        // request.
        if (presenter.isEmpty()){
            refreshList();
        }else{
            updateBlankState();
        }
    }

    @Override
    public void onHide() {
        if (!loading) return;
        loading = false;
        // Removing the callback means results arriving while hidden do not reach this view.
        presenter.clearCallback(this);
    }


    @Override
    public void onDestroyPage() {
        ImageLoader.releaseResources(getContext());
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void setHostActivity(Activity activity) {
        this.activity = activity;
        // Each call creates a new manager and adapter and adds one more scroll listener; the list
        // stays hidden behind the blank view until the first result.
        presenter = new FollowingDataManager();
        adapter = new FollowDynamicsAdapter(activity,presenter,this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The inner parameter shadows the field, so the outer view is named explicitly; on
                // every scroll-state change it stops the non-touch nested scroll, type 1.
                FollowingListView.this.recyclerView.stopNestedScroll(1);
            }
        });
        recyclerView.setVisibility(INVISIBLE);
        blankLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onScrollStateChanged(int position) {

    }

    @Override
    public void onLoadMore(int mode) {
        // mode 1 loads more live rooms, any other mode loads more videos
        if (mode == 1) {
            // Room paging is skipped silently when no more rooms remain, while video paging below
            // shows a no-data toast in that case.
            if (presenter.hasMore()) presenter.loadNext();
        } else {
            LogUtils.logDebug("FollowListView", "setLoading: onLoadNext: ");
            if (!presenter.hasMoreVideos()){
                ToastUtils.showToastRes(R.string.tip_no_data);
            }else
                requestNextPage();
        }
    }

}
