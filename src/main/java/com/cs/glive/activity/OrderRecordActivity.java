/*
 * Shows a paginated list of payment transactions. The first page of 10 is loaded in onCreate and
 * again on pull-to-refresh. Later pages are requested by cursor once the user scrolls down to the
 * last row. Each downward scroll posts a delayed message to LoadMoreHandler, which calls
 * onBannersFailed to check the last visible position. The orders list (also given to the adapter),
 * the cursor and the loading flag are shared by that check and by the two OrderListApi callbacks.
 * A cursor of "-1" means no further pages exist.
 */
package com.cs.glive.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.OrderListApi;
import com.cs.glive.app.live.adapter.OrderRecordAdapter;
import com.cs.glive.app.live.bean.PaymentTransaction;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderRecordActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
        , OrderListApi.OrderListCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private RecyclerView recyclerView;
    private ArrayList<PaymentTransaction> orders = new ArrayList<>();
    private OrderRecordAdapter adapter;
    private String cursor;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private LoadMoreHandler loadMoreHandler;
    /**
     * Every downward scroll event posts its own message 200 ms later, so several checks can queue
     * up; the loading flag in onBannersFailed stops them from firing duplicate requests.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int dy) {
            if (dy > 0) {
                loadMoreHandler.sendMessageDelayed(loadMoreHandler.obtainMessage(), 200);
            }
        }
    };
    private BlankLayout blankLayout;
    /**
     * True while a next-page request is outstanding, and also once the end ("-1") has been reached
     * so that later scroll checks return early; only the two API callbacks reset it.
     */
    private boolean loading = false;
    /**
     * Time the refresh indicator was switched on; setLoading(false) uses it to work out how long
     * the indicator should stay visible.
     */
    private long lastRefreshTime;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        headLayout.setTitle(getString(R.string.recharge_record));
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until the first callback enables it, so a refresh cannot
        // overlap the initial load.
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_follow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        adapter = new OrderRecordAdapter(this, orders);
        recyclerView.setAdapter(adapter);
        loadMoreHandler = new LoadMoreHandler(this);
        recyclerView.addOnScrollListener(scrollListener);
        loadingView.show();
        OrderListApi.fetchOrderList(0, 0, "", 10, "", this);
    }

    @Override
    public void onRefresh() {
        OrderListApi.fetchOrderList(0, 0, "", 10, "", this);
    }

    /**
     * Runs on the handler's thread after a scroll and fetches the next page when the last adapter
     * row is visible. For example, with 10 rows a last visible position of 9 triggers the request.
     * The cursor it reads is the one stored by onOrderListLoaded.
     */
    private void onBannersFailed() {
        if (loading) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int total = adapter.getItemCount();
        int lastVisibleItem = 0;
        LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearManager != null) {
            lastVisibleItem = linearManager.findLastVisibleItemPosition();
        }
        if (total > 0 && total - 1 == lastVisibleItem) {
            // Setting loading to true here means the "no more data" toast shows once, not on every
            // later scroll, until a refresh or load callback clears the flag.
            if (cursor.equals("-1")) {
                loading = true;
                setLoading(false);
                ToastUtils.showToastRes(R.string.no_more_data);
            } else {
                blankLayout.setVisibility(View.INVISIBLE);
                loading = true;
                // Next-page request: count 0 and the stored cursor, unlike the first-page request,
                // which passes 10 and an empty cursor.
                OrderListApi.fetchOrderList(0, 0, "", 0, cursor, this);
            }
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    private void setLoading(final boolean isLoading) {
        if (isLoading) {
            refreshLayout.setRefreshing(isLoading);
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // keep the refresh indicator visible for a short minimum time
            long delayTime = Math.min(Math.max(
                    1000L
                            - System.currentTimeMillis()
                            + lastRefreshTime,
                    0L), 800L);
            // Worked delay: if the indicator came on 300 ms ago, 1000 - 300 = 700 ms; at 100 ms it
            // is 900, capped to 800; after 1000 ms or more it is clamped to 0.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(isLoading);
                }
            }, delayTime);
        }
    }

    /**
     * An empty prevCursor is treated as a first page, so the list is replaced; otherwise the
     * results are appended. nextCursor is stored for the next scroll check.
     */
    @Override
    public void onOrderListLoaded(ArrayList<PaymentTransaction> paymentTransactions, String prevCursor, String nextCursor) {
        refreshLayout.setEnabled(true);
        // The full-screen loading view belongs only to the first load; nulling it makes later
        // callbacks skip it.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        if (TextUtils.isEmpty(prevCursor)) {
            orders.clear();
        }
        cursor = nextCursor;
        loading = false;
        setLoading(false);
        orders.addAll(paymentTransactions);
        // A "-1" next cursor turns off the adapter's loading footer, since no further page will
        // come.
        if (!nextCursor.equals("-1")) {
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }

        if (orders.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.no_data);
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any failure, including a failed next-page load, clears all shown orders and replaces them
     * with the network tip.
     */
    @Override
    public void onOrderListFailed(int errorCode, String message) {
        refreshLayout.setEnabled(true);
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loading = false;
        setLoading(false);
        orders.clear();
        adapter.setShowLoading(false);
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    /**
     * Static handler that holds the activity only weakly, so queued delayed messages do not keep a
     * finished activity reachable; created in onCreate, it runs on the main thread's looper.
     */
    private static class LoadMoreHandler extends Handler {

        WeakReference<OrderRecordActivity> activityReference;

        LoadMoreHandler(OrderRecordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderRecordActivity activity = activityReference.get();
            if (activity != null) {
                activity.onBannersFailed();
            }
        }
    }
}
