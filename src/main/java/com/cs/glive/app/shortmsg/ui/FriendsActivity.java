/*
 * Shows a paged list of followed users in a RecyclerView, with pull-to-refresh and loading that
 * starts when the user scrolls to the end. onCreate finds the views, attaches a ChatAdapter to the
 * shared friends list, registers the listeners and requests the first page with an empty cursor.
 * Each page arrives in onLoaded, which stores the next cursor, drops users whose id was already
 * seen and appends the rest. A page that adds nobody while more pages remain triggers another
 * request at once. The loadingMore flag blocks further scroll requests until onLoaded or onError4
 * clears it, and a cursor of "-1" marks the end of the data.
 */
package com.cs.glive.app.shortmsg.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortmsg.adapter.ChatAdapter;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FollowApi.UserListCallback, NormalHeadLayout.OnNormalHeadClickListener {

    /**
     * Set while a page request is in flight or once the end has been reached; only onLoaded and
     * onError4 clear it.
     */
    private boolean loadingMore;
    /**
     * Posted from scroll events, so the last-item check runs after the list has settled. Several
     * posts may queue, but once one of them sets loadingMore the rest return without sending a
     * request.
     */
    private Runnable loadMoreTask = new Runnable() {
        public void run() {
            FriendsActivity.this.getPresenter();
        }
    };
    private ChatAdapter adapter;
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    private BlankLayout blankLayout;
    private RecyclerView friendsRecycler;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) schedule the check, so scrolling back up never
            // asks for another page.
            if (dy > 0) {
                recyclerView.postDelayed(FriendsActivity.this.loadMoreTask, 200);
            }
        }
    };
    /**
     * Paging token taken from the next value of the last successful page; "-1" means there are no
     * further pages. It stays null until the first page arrives.
     */
    private String cursor;
    private List<LiveUserInfo> friends;
    private LoadingView loadingView;
    /**
     * Ids already in the list, used to drop users who reappear on later pages; it is cleared
     * together with friends whenever a first page loads.
     */
    private Set<String> seenIds = new HashSet<>();

    public static void start(Context context){
        Intent intent = new Intent(context, FriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        // The order matters: the views are found first, the adapter is then attached to the
        // recycler, and only after that are listeners registered on those views.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
        loadFriends(true);
    }

    public void onBannersFailed() {
        friendsRecycler = (RecyclerView) findViewById(R.id.friend_recycler);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    public void onComplete() {
        friends = new ArrayList<>();
        friendsRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, friends);
        friendsRecycler.setAdapter(adapter);
    }

    public void onFansGiftReceived() {
        ((NormalHeadLayout)findViewById(R.id.head_layout)).setNormalHeadOnClickListener(this);
        friendsRecycler.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * true requests the first page with an empty cursor; false continues from the stored cursor.
     * Pages hold 20 users.
     */
    private void loadFriends(boolean autoLoad) {
        FollowApi.getFollowing(20, autoLoad ? "" : cursor, this);
    }

    // Requests the next page once the last item has scrolled into view.
    private void getPresenter() {
        if (!loadingMore) {
            if (adapter != null) {
                int lastVisibleItem;
                int itemCount = adapter.getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) friendsRecycler.getLayoutManager();
                if (layoutManager != null) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                } else {
                    lastVisibleItem = 0;
                }
                if (itemCount > 0) {
                    // The request fires only when the adapter's final position is the last visible
                    // one; with 20 items it waits until position 19 is on screen.
                    if (itemCount - 1 == lastVisibleItem) {
                        // At the end of the data, loadingMore is left true, so later scrolls stay
                        // quiet until a refresh's response clears the flag.
                        if (cursor.equals("-1")) {
                            loadingMore = true;
                            refreshLayout.setRefreshing(false);
                            ToastUtils.showToastRes(R.string.no_more_data);
                            return;
                        }
                        blankLayout.setVisibility(View.INVISIBLE);
                        loadingMore = true;
                        loadFriends(false);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadFriends(true);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }

    @Override
    public void onLoaded(ArrayList<LiveUserInfo> users, String last, String next, Object... params) {
        // An empty last value marks a first-page response, so the old list and the seen ids are
        // discarded before the new users are merged.
        if (TextUtils.isEmpty(last)) {
            friends.clear();
            seenIds.clear();
        }
        // The loading view is torn down once and the reference set to null, so later responses
        // skip this step.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        cursor = next;
        refreshLayout.setRefreshing(false);
        List<LiveUserInfo> followList = new ArrayList();
        for (LiveUserInfo user : users) {
            if (!seenIds.contains(user.getId2())) {
                seenIds.add(user.getId2());
                followList.add(user);
            }
        }
        // When every user on the page was a duplicate and more pages remain, the next page is
        // requested immediately instead of showing nothing new. This repeats until a page adds
        // users or next is "-1".
        if (followList.size() == 0 && !next.equals("-1")) {
            loadFriends(false);
            return;
        }
        friends.addAll(followList);
        // The adapter's loading footer shows only while more pages remain.
        if (next.equals("-1")) {
            adapter.setShowLoading(false);
        } else {
            adapter.setShowLoading(true);
        }
        if (friends == null || friends.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.tip_no_friends);
            return;
        }
        blankLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onError4(int code, String last, Object... params) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        // An error on a first-page request empties the list and shows the no-network blank state;
        // an error while paging keeps the shown items and only shows a toast.
        if (TextUtils.isEmpty(last)) {
            friends.clear();
            adapter.setShowLoading(false);
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            return;
        }
        ErrorHandler.showToast(R.string.network_error);
    }
}
