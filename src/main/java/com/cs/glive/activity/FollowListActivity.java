/*
 * Shows a paged list of users, either those followed or the followers, for the signed-in user when
 * no user_id extra is given, or for the given user. Pages of 20 are requested through FollowApi
 * and arrive in onLoaded or onError4. Two fields are shared across the paths: loading is set
 * before every request and cleared in both callbacks, and nextCursor holds the server's cursor,
 * where an empty cursor asks for the first page and "-1" means no more pages. Scrolling down
 * schedules loadMore, and pull-to-refresh starts over from the first page.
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

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.adapter.UserFollowAdapter;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;

public class FollowListActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, FollowApi.UserListCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private NormalHeadLayout headLayout;
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BlankLayout blankLayout;
    private LoadingView loadingView;
    private UserFollowAdapter adapter;
    private long lastRefreshTime;
    private String nextCursor;
    private ArrayList<LiveUserInfo> items = new ArrayList<>();
    private String userId;
    private boolean isFollow;
    
    /**
     * Both extras are read back in onCreate, and isFollow defaults to true when it is missing;
     * FLAG_ACTIVITY_NEW_TASK is set on every launch.
     */
    public static void start(Activity activity, boolean isFollow, String userId) {
        Intent intent = new Intent(activity, FollowListActivity.class);
        intent.putExtra("isFollow", isFollow);
        intent.putExtra("user_id", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);

        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        headLayout.setTitle(getString(R.string.followering));
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        Intent intent = getIntent();
        isFollow = intent.getBooleanExtra("isFollow", true);
        userId = intent.getStringExtra("user_id");

        swipeRefreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until the first response or error, when both callbacks
        // enable it, so the user cannot refresh while the first page is still loading.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.rcv_follow);
        blankLayout = (BlankLayout) findViewById(R.id.blank_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserFollowAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The full-screen spinner shows until the first callback, which calls initPaint on it and
        // drops the reference, so later pages never show it again.
        loadingView.show();

        //加载第一页数据不用加载更多
        if (TextUtils.isEmpty(userId)) {
            // Four request variants: an empty userId selects the signed-in user's own lists, and
            // isFollow picks following or fans. For example, userId "" with isFollow false calls
            // getFans(20, "", this).
            if (isFollow) {
                headLayout.setTitle(getResources().getString(R.string.followering));
                loading = true;
                // The empty cursor asks for the first page, and onLoaded clears the old items when
                // curCursor comes back empty.
                FollowApi.getFollowing(20, "", this);
            } else {
                headLayout.setTitle(getResources().getString(R.string.fans));
                loading = true;
                FollowApi.getFans(20, "", this);
            }
        } else {
            if (isFollow) {
                headLayout.setTitle(getResources().getString(R.string.followering));
                loading = true;
                FollowApi.getFollowingOf(userId, 20, "", this);
            } else {
                headLayout.setTitle(getResources().getString(R.string.fans));
                loading = true;
                FollowApi.getFansOf(userId, 20, "", this);
            }
        }
    }

    @Override
    public void onRefresh() {

        // A refresh sends the same first-page requests as onCreate, so the response replaces the
        // list instead of adding to it.
        if (TextUtils.isEmpty(userId)) {
            if (isFollow) {
                headLayout.setTitle(getResources().getString(R.string.followering));
                loading = true;
                FollowApi.getFollowing(20, "", this);
            } else {
                headLayout.setTitle(getResources().getString(R.string.fans));
                loading = true;
                FollowApi.getFans(20, "", this);
            }
        } else {
            if (isFollow) {
                headLayout.setTitle(getResources().getString(R.string.followering));
                loading = true;
                FollowApi.getFollowingOf(userId, 20, "", this);
            } else {
                headLayout.setTitle(getResources().getString(R.string.fans));
                loading = true;
                FollowApi.getFansOf(userId, 20, "", this);
            }
        }
    }

    /**
     * One shared Runnable is posted on every downward scroll event, so many runs can queue up; the
     * loading check at the start of loadMore makes the extra runs return at once.
     */
    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMore();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward movement (dy > 0) can trigger paging; upward scrolls never request
            // more.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Image requests pause while the user drags and resume when scrolling stops; the
                // settling state leaves them unchanged.
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.resumeRequests(FollowListActivity.this);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(FollowListActivity.this);
                    break;
            }
        }
    };

    /**
     * Stays true from each request until its callback. It is also set true, with no request sent,
     * once the "-1" cursor has been seen, which stops further loadMore calls until a refresh
     * response sets it back to false.
     */
    private boolean loading = false;

    private void loadMore() {
        if (loading) {
            return;
        }
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisible = 0;
            if (layoutManager != null) {
                lastVisible = layoutManager.findLastVisibleItemPosition();
            }
            // A page is fetched only when the last adapter position is on screen. For example,
            // with 20 items and findLastVisibleItemPosition() returning 19, 20 - 1 == 19 matches
            // and the next page is requested.
            if (itemCount > 0 && itemCount - 1 == lastVisible) {
                // Because loading stays true from onCreate until the first onLoaded, this line is
                // reached only after onLoaded has stored a cursor.
                if (nextCursor.equals("-1")) {
                    loading = true;
                    setRefreshingState(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                    return;
                }
                // Hides any empty or error state before the next page is requested.
                blankLayout.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(userId)) {
                    if (isFollow) {
                        headLayout.setTitle(getResources().getString(R.string.followering));
                        loading = true;
                        FollowApi.getFollowing(20, nextCursor, this);
                    } else {
                        headLayout.setTitle(getResources().getString(R.string.fans));
                        loading = true;
                        FollowApi.getFans(20, nextCursor, this);
                    }
                } else {
                    if (isFollow) {
                        headLayout.setTitle(getResources().getString(R.string.followering));
                        loading = true;
                        FollowApi.getFollowingOf(userId, 20, nextCursor, this);
                    } else {
                        headLayout.setTitle(getResources().getString(R.string.fans));
                        loading = true;
                        FollowApi.getFansOf(userId, 20, nextCursor, this);
                    }
                }
            }
        }
    }

    /**
     * Turning the spinner on records the start time. Turning it off waits until about one second
     * has passed since that start, capped at 800 ms. For example, started 300 ms ago gives
     * min(max(700, 0), 800) = 700 ms; started 100 ms ago gives 900, capped to 800; when
     * lastRefreshTime is still 0 the result is negative, so the spinner hides at once.
     */
    private void setRefreshingState(final boolean refreshing) {
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(true);
            lastRefreshTime = System.currentTimeMillis();
        } else {
            long timers = Math.min(
                    Math.max(1000 - System.currentTimeMillis() + lastRefreshTime, 0), 800);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, timers);
        }
    }

    @Override
    public void onLoaded(ArrayList<LiveUserInfo> userInfos, String curCursor, String nextCursor, Object... args) {
        swipeRefreshLayout.setEnabled(true);
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        if (TextUtils.isEmpty(curCursor)) {
            items.clear();
        }
        // Empty state for an empty first page: the following list offers a button that opens
        // HomeActivity with index 2 and closes this screen, while the fans list shows only an
        // image and text.
        if ("".equals(curCursor) && userInfos.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            if(isFollow){
                blankLayout.updateBackground(R.drawable.img_blank_following, R.string.tip_not_follow);
                blankLayout.setButton(R.string.go_explore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.start(FollowListActivity.this,2);
                        finish();
                    }
                });
            }else{
                blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.no_body_here);
            }

        }
        // Stores the cursor that loadMore sends next, or "-1" when the server has no more pages.
        this.nextCursor = nextCursor;
        loading = false;
        setRefreshingState(false);
        // The adapter was built over this same list object, so adding here changes the rows it
        // reads.
        items.addAll(userInfos);
        // The loading footer stays visible while more pages exist and is removed after the last
        // page.
        if (!nextCursor.equals("-1")) {
            adapter.setLoadingVisible(true);
        } else {
            adapter.setLoadingVisible(false);
        }
        // Final visibility is set from the item count alone, so any non-empty list hides the blank
        // layout, even one set visible just above.
        if (items != null && items.size() != 0) {
            blankLayout.setVisibility(View.INVISIBLE);
        } else {
            blankLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError4(int errorCode, String message, Object... args) {
        swipeRefreshLayout.setEnabled(true);
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }

        loading = false;
        setRefreshingState(false);
        items.clear();
        adapter.setLoadingVisible(false);
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }
}
