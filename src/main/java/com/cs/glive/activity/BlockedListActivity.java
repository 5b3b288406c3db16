/*
 * Shows a paged list of users the current user has blocked, fetched 20 at a time from FollowApi
 * with a cursor. onRefresh resets the cursor to empty and loadMore continues from the cursor in
 * the last response. Both requests report to this activity's onLoaded or onError4. The
 * blockedUsers list belongs to this activity and is handed to the adapter, so onLoaded changes it
 * in place and then notifies the adapter.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.adapter.UserBlackAdapter;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.LoadMoreListener;

import java.util.ArrayList;

public class BlockedListActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        FollowApi.UserListCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BlankLayout blankLayout;
    private UserBlackAdapter adapter;
    private LoadMoreListener scrollListener;
    private ArrayList<LiveUserInfo> blockedUsers = new ArrayList<>();
    /**
     * An empty cursor means the next request starts from the first page, and "-1" means the end
     * was reached. Any other value is the server cursor from the last response.
     */
    private String nextCursor;

    public static void start(Context context) {
        Intent intent = new Intent(context, BlockedListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        NormalHeadLayout headLayout = findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        blankLayout = findViewById(R.id.blank_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.rcv_blocked_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserBlackAdapter(this, blockedUsers);
        recyclerView.setAdapter(adapter);

        scrollListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        // The first page is loaded through the same path as a pull-to-refresh. This also makes
        // nextCursor non-null before any scroll can call loadMore.
        onRefresh();
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        // Any header click closes the screen.
        finish();
    }

    @Override
    public void onRefresh() {
        // Re-enables paging that loadMore turned off after reaching the end.
        scrollListener.setLoadMoreEnabled(true);
        nextCursor = "";
        FollowApi.getBlackUsers(20, nextCursor, this);
    }

    public void loadMore() {
        // a cursor of "-1" means there are no more pages
        if (nextCursor.equals("-1")) {
            // Stops the refresh spinner, turns off further load-more callbacks and tells the user
            // there is nothing more. No request is sent.
            swipeRefreshLayout.setRefreshing(false);
            scrollListener.setLoadMoreEnabled(false);
            ToastUtils.showToastRes(R.string.no_more_data);
            return;
        }
        FollowApi.getBlackUsers(20, nextCursor, this);
    }

    @Override
    public void onLoaded(ArrayList<LiveUserInfo> list, String lastCursor, String curCursor, Object... objects) {
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
        // The cursor is checked before it is overwritten. An empty cursor means this response
        // answers a refresh, so old rows are replaced rather than appended. For example, a refresh
        // sets "" and the response carries "abc", so the list is cleared and refilled and the
        // cursor becomes "abc"; the next page is then appended.
        if (TextUtils.isEmpty(nextCursor)) {
            blockedUsers.clear();
        }
        nextCursor = curCursor;
        blockedUsers.addAll(list);
        adapter.notifyDataSetChanged();
        // The blank placeholder appears whenever the merged list ends up empty, such as a refresh
        // returning no users.
        if (blockedUsers == null || blockedUsers.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.blocked_list_no_people_blocked);
        } else {
            blankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError4(int i, String s, Object... objects) {
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
    }
}
