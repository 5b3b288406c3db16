/*
 * Shows room records from LiveApi in a paged RecyclerView with pull-to-refresh. onCreate binds the
 * views, attaches the adapter over the records list, starts the first fetch, and then wires the
 * header, scroll and refresh listeners. Each fetch reports to onRecordsLoaded or onRecordError. An
 * empty lastCursor marks a first page, which replaces the list, and a nextCursor of "-1" marks the
 * end. Scrolling down to the last item loads another page, with loadingMore keeping one request at
 * a time.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.LiveApi;
import com.cs.glive.app.live.adapter.LiveRecordAdapter;
import com.cs.glive.app.live.bean.LiveRecordBean;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveRecordActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LiveApi.RoomRecordCallback, NormalHeadLayout.OnNormalHeadClickListener{

    private RecyclerView recyclerView;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private LiveRecordAdapter adapter;
    private List<LiveRecordBean> records;
    private BlankLayout blankLayout;
    private LoadingView loadingView;
    /**
     * The cursor from the last successful page; "-1" means no more pages. It is null until the
     * first response arrives.
     */
    private String nextCursor;
    /**
     * True while a next-page request is in flight. It is also set once the end is reached, so
     * further scroll checks stop. Both callbacks clear it.
     */
    private boolean loadingMore;
    private TextView lastTitleView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LiveRecordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record);
        // Views must be bound before the adapter is attached and the fetch starts; the listeners
        // are wired last.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
    }

    private void onBannersFailed() {
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        recyclerView = (RecyclerView) findViewById(R.id.live_record_recycler);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout)
                findViewById(R.id.swipe_refresh_layout_list);
        loadingView = (LoadingView)findViewById(R.id.loading_view);
        lastTitleView = (TextView)findViewById(R.id.last_live_record_title);
    }

    private void onComplete() {
        records = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);

        loadRecords(true);
    }

    private void onFansGiftReceived() {
        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    private void loadRecords(boolean refresh) {
        // A refresh sends an empty cursor, and the callbacks treat an empty lastCursor as a first
        // page. The page size is 20 or 10, depending on whether a static value exceeds 3000.
        String lastCursor = refresh ? "" : nextCursor;
        LiveApi.fetchRoomRecords(com.gau.go.gostaticsdk.f.b.d > 3000 ? 20 : 10, lastCursor, this);
    }

    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            getPresenter();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Every downward scroll event posts a check 200 ms later. Many checks can queue up,
            // but loadingMore lets only the first one start a request.
            if(dy > 0){
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // When idle, the image memory cache is cleared; while dragging, image requests
                    // are paused; settling does nothing.
                    ImageLoader.clearMemoryCache(LiveRecordActivity.this);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(LiveRecordActivity.this);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }
    };

    /**
     * A page loads only when the last visible position is the adapter's last item. For example,
     * with 10 items and position 9 visible, a page loads. At the end ("-1") no request is made:
     * loadingMore is set and the refresh spinner is stopped.
     */
    private void getPresenter() {

        if(loadingMore){
            return;
        }

        if(adapter != null){
            int totalItemCount = adapter.getItemCount();
            int lastVisibleItem = 0;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            if (totalItemCount > 0 &&  totalItemCount - 1 == lastVisibleItem) {
                if(nextCursor.equals("-1")){
                    loadingMore = true;
                    refreshLayout.setRefreshing(false);
                    return;
                }
                blankLayout.setVisibility(View.INVISIBLE);
                loadingMore = true;
                loadRecords(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull restarts the list from the first page.
        refreshLayout.setRefreshing(true);
        loadRecords(true);
    }

    @Override
    public void onRecordsLoaded(List<LiveRecordBean> recordBeans, String lastCursor, String nextCursor) {

        // On the first response the loading view's initPaint is called, and the view is then
        // dropped so this happens only once.
        if(loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        if(TextUtils.isEmpty(lastCursor)){
            records.clear();
        }
        loadingMore = false;
        this.nextCursor = nextCursor;
        refreshLayout.setRefreshing(false);

        if(recordBeans.size() == 0 && !nextCursor.equals("-1")){
            // Empty page while more pages remain: fetch the next one
            loadRecords(false);
            return;
        }
        records.addAll(recordBeans);

        // While more pages remain, the adapter shows its loading footer. At the end, a type-4
        // marker bean is appended, but only if the list is not empty. For example, 7 earlier
        // records plus a final page of 3 give 11 entries.
        if (!nextCursor.equals("-1")) {
            adapter.setShowLoading(true);
        } else {
            if(records.size() > 0){
                LiveRecordBean lastBean = new LiveRecordBean();
                lastBean.setType(4);
                records.add(lastBean);
            }
            adapter.setShowLoading(false);
        }

        // An empty list shows the no-record blank view and hides the title; otherwise the title is
        // shown.
        if(records == null || records.size() == 0){
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_live_record_tip);
            lastTitleView.setVisibility(View.GONE);
        }else {
            blankLayout.setVisibility(View.INVISIBLE);
            lastTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordError(String lastCursor, String errorMsg) {
        if(loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        // An error on a first page clears the list and shows the no-network blank view. An error
        // on a later page only shows a toast and keeps the loaded items.
        if(TextUtils.isEmpty(lastCursor)){
            records.clear();
            adapter.setShowLoading(false);
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        }else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }
}
