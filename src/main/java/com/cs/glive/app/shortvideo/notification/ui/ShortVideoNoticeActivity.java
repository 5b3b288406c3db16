/*
 * Shows a screen of comment or like notices for short videos, chosen by the integer passed to
 * start (1 for comments, 2 for likes). onCreate runs three setup steps in a fixed order: find the
 * views, build the shared video list and adapter and request the first page, then attach the
 * scroll, refresh and header listeners. Pages are fetched through VideoInteractionApi with a
 * cursor. A requestCursor of 0 means a refresh, and the nextCursor returned by the server is kept
 * for the next page, with -1 meaning no more pages. Results arrive in onNoticesLoaded or
 * onFailure; both clear isLoading and update the list, the loading row and the blank view.
 */
package com.cs.glive.app.shortvideo.notification.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.notification.adapter.ShortVideoNoticeAdapter;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoNoticeActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, VideoInteractionApi.NoticeListener, NormalHeadLayout.OnNormalHeadClickListener {
    /**
     * Intent extra key for the notice type; it is read back with a default of -1, which matches
     * neither list type.
     */
    private static final String VIDEO_NOTICE = "TYPE_NOTICE";
    private NormalHeadLayout headLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private BlankLayout blankLayout;
    private ShortVideoNoticeAdapter adapter;
    private List<ShortVideoInfo> videoList;
    /**
     * Keeps getPresenter from starting a second page request; it is set before loadData(false) and
     * cleared only by the two API callbacks.
     */
    private boolean isLoading;
    private int noticeType;
    /**
     * Cursor of the request in flight; both callbacks compare it with 0 to tell a refresh from a
     * next-page load.
     */
    private long requestCursor;
    private long nextCursor;

    public static void start(Activity context,int type) {
        Intent mIntent = new Intent(context, ShortVideoNoticeActivity.class);
        mIntent.putExtra(VIDEO_NOTICE, type);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_msg_comment);
        // These three calls must run in this order: the next two steps use the views found here,
        // and the second step reads noticeType just before it calls loadData.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
    }

    private void onBannersFailed() {
        headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        recyclerView = (RecyclerView) findViewById(R.id.msg_recyclerview);
        blankLayout = (BlankLayout)findViewById(R.id.blank_layout);
        swipeRefreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout_list);
        loadingView = (LoadingView)findViewById(R.id.loading_view);
    }

    private void onComplete() {
        videoList = new ArrayList<>();
        noticeType = getIntent().getIntExtra(VIDEO_NOTICE, -1);
        if (noticeType == 1) {
            headLayout.setTitle(getResources().getString(R.string.title_video_comments));
        } else if (noticeType == 2) {
            headLayout.setTitle(getResources().getString(R.string.title_video_likes));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list instance, so later clear and addAll calls in this class
        // show up once the adapter is told to rebind.
        adapter = new ShortVideoNoticeAdapter(this, videoList, noticeType);
        recyclerView.setAdapter(adapter);
        loadData(true);
    }

    private void onFansGiftReceived() {
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        headLayout.setNormalHeadOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadData(true);
    }

    /**
     * Deferred check for loading the next page; scroll events post it.
     */
    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            getPresenter();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls schedule the check, after a 200 ms delay; repeated posts
            // during one fling each run getPresenter, which returns early once isLoading is set.
            if (dy > 0) {
                recyclerView.postDelayed(loadMoreRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When scrolling goes idle, the image memory cache is cleared; when dragging starts,
            // image requests are paused; settling is not handled.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    ImageLoader.clearMemoryCache(ShortVideoNoticeActivity.this);
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    ImageLoader.pauseRequests(ShortVideoNoticeActivity.this);
                    break;
                }
            }
        }
    };

    // Loads the next page once the last item has become visible
    private void getPresenter() {
        if (isLoading)
            return;

        // The count includes the loading row when it is shown, so with 10 videos and the row on,
        // count is 11 and a load starts only when position 10 is the last visible one.
        if (adapter != null) {
            final int count = adapter.getItemCount();
            int maxPosition;
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            maxPosition = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;
            if (count > 0 && count - 1 == maxPosition) {
                // With no further page, isLoading stays true, so later scrolls skip even the toast
                // until a refresh response clears it through one of the callbacks.
                if (nextCursor == -1) {
                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                    return;
                }

                blankLayout.setVisibility(View.INVISIBLE);
                isLoading = true;
                loadData(false);
            }
        }
    }

    private void loadData(boolean isRefresh) {
        // A refresh always restarts from cursor 0; otherwise the cursor from the last successful
        // response is sent.
        requestCursor = isRefresh ? 0 : nextCursor;
        // For any type other than 1 or 2, no request is sent, so neither callback runs.
        if(noticeType == 1) {
            VideoInteractionApi.loadCommentNotices(requestCursor, this);
        } else if (noticeType == 2) {
            VideoInteractionApi.loadLikeNotices(requestCursor, this);
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        finish();
    }

    @Override
    public void onNoticesLoaded(List<ShortVideoInfo> videos, long nextCursor) {
        // The loading view is stopped and dropped on the first response, so later responses skip
        // this step.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // Only a refresh response replaces the list; next-page results are appended after the
        // existing ones.
        if (requestCursor == 0)
            videoList.clear();

        isLoading = false;
        this.nextCursor = nextCursor;
        swipeRefreshLayout.setRefreshing(false);
        videoList.addAll(videos);

        // The trailing loading row stays visible while the server reports more pages.
        if (nextCursor != -1) {
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }

        if (videoList == null || videoList.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            switch (noticeType) {
                case 1:
                    blankLayout.updateBackground(R.drawable.img_blank_following, R.string.video_comments_empty);
                    break;
                case 2:
                    blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.video_like_empty);
                    break;
            }
        } else {
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);

        // A failed refresh empties the list and shows the no-network blank view. A failed next
        // page keeps the loaded rows and shows a toast, and because isLoading is cleared, the next
        // downward scroll retries.
        if (requestCursor == 0) {
            videoList.clear();
            adapter.setShowLoading(false);
            blankLayout.setVisibility(View.VISIBLE);
            blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }
}
