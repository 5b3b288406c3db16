/*
 * Shows the user's withdrawal history as a cursor-paged list that grows as the user scrolls.
 * loadRecords asks WithdrawApi for 20 records after lastCursor, and LoadMoreListener calls it
 * again as the user scrolls. The two callbacks add results to records, which the adapter reads
 * directly. lastCursor is the shared state: null or empty means the first page, and "-1" means the
 * server has no more.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.WithdrawApi;
import com.cs.glive.app.live.adapter.WithdrawRecordAdapter;
import com.cs.glive.app.live.bean.WithdrawRecord;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.LoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class WithdrawRecordListActivity extends BaseAppCompatActivity implements WithdrawApi.WithdrawRecordCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private LoadingView loadingView;
    private RecyclerView recyclerView;

    /**
     * Advanced only on success, so after a failure the next scroll retries the same cursor.
     */
    private String lastCursor;
    /**
     * The adapter is built on this same list, so adding rows and notifying is enough to refresh
     * it.
     */
    private LinkedList<WithdrawRecord> records = new LinkedList<>();
    private WithdrawRecordAdapter adapter;
    private LoadMoreListener loadMoreListener;

    private BlankLayout blankLayout;
    public static void start(Context context){
        context.startActivity(new Intent(context, WithdrawRecordListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record_list);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.show();
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords();
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
        loadRecords();
    }

    private void loadRecords() {
        // Once the end marker is reached, further scroll-triggered loads are stopped and the user
        // is told, without another request.
        if ("-1".equals(lastCursor)) {
            loadMoreListener.setLoadMoreEnabled(false);
            ToastUtils.showToastRes(R.string.no_more_data);
            return;
        }
        WithdrawApi.getWithdrawRecords(20, lastCursor, this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_user_diamond_record_explanation"));
                WithdrawExplanationActivity.start(this);
                break;
        }
    }

    @Override
    public void onWithdrawRecordsLoaded(ArrayList<WithdrawRecord> withdrawRecords, String priCursor, String nexCursor) {
        loadingView.initPaint();
        // Cleared on both result paths so the next scroll can trigger another load.
        loadMoreListener.setLoading(false);
        // An empty cursor marks a first-page response, so earlier rows are replaced rather than
        // appended.
        if (TextUtils.isEmpty(lastCursor)) {
            records.clear();
        }
        lastCursor = nexCursor;
        records.addAll(withdrawRecords);
        if (records == null || records.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.no_data);
        } else {
            blankLayout.setVisibility(View.GONE);
        }

        // The adapter is created on the first response and only notified afterwards.
        if (adapter == null) {
            adapter = new WithdrawRecordAdapter(this, records);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWithdrawRecordsFailed(int code, String message) {
        loadingView.initPaint();
        loadMoreListener.setLoading(false);
        // A failure keeps the rows already shown; the blank layout appears only when nothing has
        // loaded.
        if (records == null || records.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.no_data);
        } else {
            blankLayout.setVisibility(View.GONE);
        }
    }
}
