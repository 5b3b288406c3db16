/*
 * Shows a paged list of live-notification entries and one master switch, both filled from
 * PushMessageApi. Pull-to-refresh and the first load go through onRefresh, which resets the cursor
 * to "" and asks for 20 entries. Reaching the list end goes through onComplete, which asks for the
 * next 20 with the stored cursor. Every reply lands in onPushConfigLoaded, which stores the new
 * cursor and redraws the switch from the server value. Tapping the master switch flips the local
 * state and sends it to the server.
 */
package com.cs.glive.app.setting.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.PushMessageApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.live.adapter.NotificationAdapter;
import com.cs.glive.app.live.bean.LiveUserNotice;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.effect.RippleImageView;
import com.cs.glive.view.widget.LoadMoreListener;

import java.util.ArrayList;

public class LiveNotificationSwitchActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, PushMessageApi.PushConfigListener, NormalHeadLayout.OnNormalHeadClickListener {

    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private NotificationAdapter adapter;
    private RecyclerView recyclerView;
    private RippleImageView liveSwitchAll;
    private TextView statusText;

    /**
     * Paging cursor shared by the fetch and reply paths: "" means the first page is being fetched,
     * and any other value is the one the server last returned.
     */
    private String cursor;
    private BlankLayout blankLayout;
    private LoadMoreListener loadMoreListener;
    /**
     * Starts true only so the adapter has a value before the first reply; the server's allowPush
     * overwrites it.
     */
    private boolean switchOn = true;
    /**
     * Mutated in place and never reassigned; this same object is handed to the adapter, so every
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<LiveUserNotice> notifications = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, LiveNotificationSwitchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_notification_switch);

        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        liveSwitchAll = (RippleImageView) findViewById(R.id.notification_live_switch_all);
        statusText = (TextView) findViewById(R.id.switch_status);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_notification_live_switch);
        swipeRefreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the initial switch state here; later changes reach it through
        // setPushEnabled in onBannersFailed.
        adapter = new NotificationAdapter(this, notifications, switchOn);
        recyclerView.setAdapter(adapter);

        loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                onComplete();
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);

        ((NormalHeadLayout) findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);

        // Must run after loadMoreListener is assigned, because onRefresh dereferences it.
        onRefresh();
    }

    /**
     * Redraws the switch icon, status text and adapter flag from switchOn; called both after a
     * local tap and after a server reply.
     */
    private void onBannersFailed() {
        liveSwitchAll.setImageResource(switchOn ? R.drawable.ic_setting_switch_on : R.drawable.ic_setting_switch_off);
        statusText.setText(switchOn ? R.string.live_notification_switch_turn_on : R.string.live_notification_switch_turn_off);
        adapter.setPushEnabled(switchOn);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_live_switch_all:
                // The switch is flipped and redrawn before the request is sent; this screen does
                // not observe the request's outcome.
                switchOn = !switchOn;
                onBannersFailed();
                if (switchOn) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_setting_notifi_open"));
                } else {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_setting_notifi_close"));
                }
                // Sends key "ALL" with "OPEN" or "CLOSE", matching the new local state.
                PushMessageApi.updatePushConfig("ALL", switchOn ? "OPEN" : "CLOSE");
                break;
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Re-arms load-more, which onComplete turns off when it reaches the last page.
        loadMoreListener.setLoadMoreEnabled(true);
        // The empty cursor tells onPushConfigLoaded to clear the old items before adding the new
        // page.
        cursor = "";
        PushMessageApi.fetchPushConfig(20, cursor, this);
    }

    private void onComplete() {
        // "-1" marks the last page
        if (cursor.equals("-1")) {
            // Stops any spinner, turns off further load-more calls and tells the user there is
            // nothing more.
            swipeRefreshLayout.setRefreshing(false);
            loadMoreListener.setLoadMoreEnabled(false);
            ToastUtils.showToastRes(R.string.no_more_data);
            return;
        }
        // Fetches the next 20 entries from the stored cursor. The reply appends to the list
        // because the cursor is no longer empty.
        PushMessageApi.fetchPushConfig(20, cursor, this);
    }

    @Override
    public void onPushConfigLoaded(ArrayList<LiveUserNotice> notices, boolean allowPush, String key, String cursor, Object... extra) {
        // This reads the cursor before it is overwritten. For example, a refresh sets it to "", so
        // the list is cleared, and then "abc" from the reply is stored; the next page is requested
        // with "abc" and appended.
        if (TextUtils.isEmpty(this.cursor)) {
            notifications.clear();
        }
        this.cursor = cursor;
        // The server's value wins over any local toggle made before the reply arrived.
        switchOn = allowPush;
        onBannersFailed();
        swipeRefreshLayout.setRefreshing(false);
        // Clearing the loading state lets the scroll listener fire onLoadMore again.
        loadMoreListener.setLoading(false);
        notifications.addAll(notices);
        adapter.notifyDataSetChanged();

        // The blank view with the empty-list hint shows only when no entries are held after the
        // merge.
        if (notifications != null && notifications.size() != 0) {
            blankLayout.setVisibility(View.GONE);
        } else {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.notification_live_blank_tips);
        }
    }

    @Override
    public void onPushConfigError(int errorCode, String msg, Object... extra) {
        // On error, the spinner and loading state are reset and the no-network blank view covers
        // the list; items already loaded stay in memory.
        swipeRefreshLayout.setRefreshing(false);
        loadMoreListener.setLoading(false);
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result carries NOT_FOLLOW=true and a non-empty user_id. It then
        // removes the first entry whose user's getId2 equals that id, and only that one.
        if (data == null || !data.getBooleanExtra("NOT_FOLLOW", false)) {
            return;
        }
        String userId = data.getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        LiveUserNotice notice = null;
        for (LiveUserNotice liveUserNotice : notifications) {
            if (userId.equals(liveUserNotice.getUser().getId2())) {
                notice = liveUserNotice;
                break;
            }
        }
        if (notice != null) {
            notifications.remove(notice);
            adapter.notifyDataSetChanged();
        }
    }
}
