/*
 * Shows a user's short videos in a three-column grid with pull-to-refresh and paging as the user
 * scrolls down. List type 1 holds a user's uploads (their own or another user's) and type 2 holds
 * liked videos. setData must be called first: it builds the lists and adapter and starts the first
 * request. ShortVideoApi results then arrive in onVideoListLoaded or onError, and each new page's
 * ids go to VideoInteractionApi, whose counts return in onCountsLoaded. For the viewer's own
 * uploads, an upload entry and the newest local draft are pinned at the top, and delete and
 * refresh broadcasts are handled until the view is detached.
 */
package com.cs.glive.app.shortvideo.play.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.common.bean.DraftVideo;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.adapter.MineVideoAdapter;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserVideoListLayout extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, ShortVideoCallback, VideoInteractionApi.RelatedCountListener {
    private static final String TAG = UserVideoListLayout.class.getSimpleName();
    private Context context;
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private BlankLayout blankLayout;
    private MineVideoAdapter adapter;
    /**
     * Everything the adapter draws, including the pinned upload and draft entries, while
     * videoInfos holds only the server videos.
     */
    private List<VideoItem> videoItems;
    private List<VideoItem> pinnedItems;
    private List<ShortVideoInfo> videoInfos;
    /**
     * Paging cursor taken from the last response's next value; -1 means the server has no more
     * pages.
     */
    private long lastId = 0;
    /**
     * 0 marks a reset request, and the response handlers use it to decide whether to rebuild the
     * list.
     */
    private long offset;
    private boolean isSelf;
    private String userId;
    private int listType;
    private ActionReceiver receiver;

    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Server items whose id is in this set are dropped from a response; the set is emptied on
     * every first-page response.
     */
    private Set<String> deletedIds = new HashSet<>();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreIfNeeded();
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                // Every downward scroll event posts another check; extra runs do nothing while
                // loadingMore is true, so only one page request is in flight.
                recyclerView.postDelayed(refreshRunnable, 200);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.pauseRequests(getContext());
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.clearMemoryCache(getContext());
                    break;
            }
        }
    };
    private LocalBroadcastManager broadcastManager;
    private View rootView;
    private GetVideoCallback callback;
    private int page;
    private VideoItem selfUploadItem;
    private boolean pageRequested;

    public UserVideoListLayout(Context context) {
        this(context, null);
    }

    public UserVideoListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserVideoListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_list, this, true);
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_list);
        blankLayout = rootView.findViewById(R.id.blank_layout);
        loadingView = rootView.findViewById(R.id.loading_view);

        // The span count of 3 matches the 3 given to the spacing decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        GridSpacingDecoration divider = new GridSpacingDecoration(3, com.gau.go.gostaticsdk.f.b.a(4.0F), false);
        recyclerView.addItemDecoration(divider);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void setData(int type, String userId) {
        this.userId = userId;
        // userId must be non-null here.
        isSelf = userId.equals(UserProfile.getInstance().getUserId());

        listType = type;
        videoItems = new ArrayList<>();
        pinnedItems = new ArrayList<>();
        videoInfos = new ArrayList<>();
        if (type == 1 && isSelf) {
            // item type 1: upload entry shown first in the user's own list
            selfUploadItem = new VideoItem();
            selfUploadItem.setType(1);
        }
        adapter = new MineVideoAdapter(context, videoItems, videoInfos, type, userId);
        recyclerView.setAdapter(adapter);

        // Only the viewer's own upload list loads drafts and listens for broadcasts; the draft
        // load then makes the first request itself.
        if (type == 1 && isSelf) {
            loadPinnedVideos();
            registerReceiver();
        } else {
            requestVideos(true);
        }
    }

    private void registerReceiver() {
        LogUtils.logInfo(TAG, "initListener:com.cs.glive.action.delete_video");
        LogUtils.logInfo(TAG, "initListener:com.cs.glive.action.video_refresh");

        broadcastManager = LocalBroadcastManager.getInstance(LiveApplication.getInstance());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cs.glive.action.delete_video");
        filter.addAction("com.cs.glive.action.video_refresh");
        receiver = new ActionReceiver();
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver exists only for the viewer's own upload list, so other lists skip this.
        if (broadcastManager != null && receiver != null) {
            LogUtils.logInfo(TAG, "unregisterReceiver");
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    private void loadPinnedVideos() {
        List<DraftVideo> draftVideos = VideoFileHelper.loadDraftList();
        // The old pinned items are dropped from the adapter list before rebuilding, so a refresh
        // does not show the draft twice.
        videoItems.removeAll(pinnedItems);
        pinnedItems.clear();
        if (draftVideos != null && draftVideos.size() > 0) {
            // Only the first draft returned becomes a pinned item, and its info carries only the
            // local file path, with no server id.
            DraftVideo first = draftVideos.get(0);
            VideoItem videoItem = new VideoItem();
            ShortVideoInfo info = new ShortVideoInfo();
            info.setVideoUrl(first.getPath());
            videoItem.setVideo(info);
            // item type 2: latest draft, pinned after the upload entry
            videoItem.setType(2);
            pinnedItems.add(videoItem);
        }
        requestVideos(true);
    }

    private void requestVideos(boolean reset) {
        // Example: after a response with next=123, a load-more call sends offset 123, and a reset
        // sends 0.
        if (reset) {
            offset = 0;
        } else {
            offset = lastId;
        }

        switch (listType) {
            case 1:
                if (isSelf) {
                    // Pages hold 30 items. A list type other than 1 or 2 sends no request at all.
                    ShortVideoApi.loadMine(offset, 30, this);
                } else {
                    ShortVideoApi.loadOtherUserVideos(offset, 30, userId, this);
                }
                break;
            case 2:
                ShortVideoApi.loadLiked(offset, 30, this);
                break;
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        if (listType == 1 && isSelf) {
            loadPinnedVideos();
        } else {
            requestVideos(true);
        }
    }

    private void loadMoreIfNeeded() {
        if (loadingMore) {
            return;
        }

        if (adapter != null) {
            int pos = 0;
            int itemCount = adapter.getItemCount();
            // GridLayoutManager extends LinearLayoutManager, so this cast works with the grid set
            // in initViews.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                pos = layoutManager.findLastVisibleItemPosition();
            }
            // Fires only when the last adapter item is on screen; for example, itemCount 31 with
            // last visible position 30.
            if (itemCount > 0 && itemCount - 1 == pos) {
                // loadingMore is left true, so the toast is not repeated on later scrolls until a
                // response clears the flag.
                if (lastId == -1) {
                    loadingMore = true;
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToastRes(R.string.no_more_data);
                    return;
                }

                blankLayout.setVisibility(INVISIBLE);
                loadingMore = true;
                requestVideos(false);
            }
        }
    }

    private void resetListIfFirstPage(List<ShortVideoInfo> videoInfoList) {
        // An offset of 0 means this response answers a reset request, so the list is rebuilt from
        // scratch.
        if (offset == 0) {
            videoItems.clear();
            videoInfos.clear();
            deletedIds.clear();

            boolean showUpdateItem = false;
            // When there are neither server videos nor a draft, the upload entry is left out so
            // the list stays empty and the blank layout's record button shows instead.
            if ((videoInfoList == null || videoInfoList.size() <= 0) && pinnedItems.size() <= 0) {
                showUpdateItem = true;
            }

            if (selfUploadItem != null && !showUpdateItem) {
                videoItems.add(0, selfUploadItem);
            }

            // Index 1 is valid because pinned items exist only for the viewer's own upload list.
            // There, selfUploadItem is set, and a non-empty pinned list keeps showUpdateItem
            // false, so the upload entry is already at index 0.
            if (pinnedItems.size() > 0) {
                videoItems.addAll(1, pinnedItems);
            }

            pageRequested = false;
        }
    }

    private void notifyPageLoaded(int page) {
        // The callback fires at most once until pageRequested is cleared again, and negative pages
        // are never reported.
        if (pageRequested || page < 0) {
            return;
        }

        switch (listType) {
            case 1:
                if (callback != null) {
                    callback.onMinePageLoaded(page);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onLikedPageLoaded(page);
                }
                break;
        }
        pageRequested = true;
    }

    /**
     * Only server items from the new page are passed in, and each of them carries a video.
     */
    private void requestRelatedCounts(ArrayList<VideoItem> videoItemList) {
        Set<String> videoIdSet = new HashSet<>();
        for (VideoItem videoItem : videoItemList) {
            videoIdSet.add(videoItem.getVideo().getVideoId());
        }
        VideoInteractionApi.queryRelatedCounts(videoIdSet, this);
    }

    @Override
    public void onCountsLoaded(HashMap<String, VideoRelatedCount> result) {
        // Counts are matched to items by video id; the upload entry has no video and is skipped.
        for (VideoItem item : videoItems) {
            ShortVideoInfo info = item.getVideo();
            if (info != null) {
                VideoRelatedCount count = result.get(info.getVideoId());
                if (count != null) {
                    item.getVideo().setRelatedCount(count);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface GetVideoCallback {
        void onMinePageLoaded(int page);
        void onLikedPageLoaded(int page);
    }

    public void setIGetVideoCallback(GetVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onVideoListLoaded(List<ShortVideoInfo> videoInfoList, long total, long next, int page) {
        this.page = page;
        // The check runs before resetListIfFirstPage clears pageRequested. A first-page reply
        // after earlier loads therefore reports nothing, and the next reply does.
        notifyPageLoaded(page);

        resetListIfFirstPage(videoInfoList);
        // The initial loading view is torn down on the first response and then dropped, so this
        // runs only once.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }

        loadingMore = false;
        lastId = next;
        swipeRefreshLayout.setRefreshing(false);

        ArrayList<VideoItem> tempItems = new ArrayList<>();
        ArrayList<ShortVideoInfo> tempInfos = new ArrayList<>();
        for (ShortVideoInfo info : videoInfoList) {
            if (!deletedIds.contains(info.getVideoId())) {
                VideoItem videoItem = new VideoItem();
                videoItem.setType(0);
                videoItem.setVideo(info);
                tempItems.add(videoItem);
                tempInfos.add(info);
            }
        }

        // nothing new on this page but more pages remain: fetch the next one
        if (tempItems.size() == 0 && next != -1) {
            // Example: all 30 ids are in deletedIds and next=200, so offset 200 is requested
            // without touching the UI.
            requestVideos(false);
            return;
        }

        videoInfos.addAll(tempInfos);
        videoItems.addAll(tempItems);

        adapter.setListId(next);

        if (next != -1) {
            // The adapter's loading footer stays visible while the server reports more pages.
            adapter.setShowLoading(true);
        } else {
            adapter.setShowLoading(false);
        }

        // The blank state differs by list type; only the uploads list offers a button to start
        // recording.
        if (videoItems == null || videoItems.size() == 0) {
            blankLayout.setVisibility(VISIBLE);
            switch (listType) {
                case 1:
                    blankLayout.updateBackground(R.drawable.img_blank_video, R.string.create_your_first_video);
                    blankLayout.setButton(R.string.start_shooting, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShortVideoRecordActivity.start((Activity) context, "21", -1);
                        }
                    });
                    break;
                case 2:
                    blankLayout.updateBackground(R.drawable.img_blank_follower, R.string.mine_video_like_black);
                    break;
            }
        } else {
            blankLayout.setVisibility(INVISIBLE);
        }

        // Counts are requested only for the items added by this response.
        requestRelatedCounts(tempItems);
    }

    @Override
    public void onFailure(int requestType, String msg) {
    }

    @Override
    public void onError(int requestType, String msg, long llParam) {
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        loadingMore = false;
        swipeRefreshLayout.setRefreshing(false);
        // A first-page failure clears the list and shows the no-network state for the liked list
        // only, while the uploads list keeps what it had; a later-page failure only shows a toast.
        if (offset == 0) {
            if (listType != 1) {
                videoItems.clear();
                videoInfos.clear();
                deletedIds.clear();
                adapter.setShowLoading(false);
                blankLayout.setVisibility(VISIBLE);
                blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            }
        } else {
            ErrorHandler.showToast(R.string.network_error);
        }
    }

    /**
     * An adapter entry: type 0 is a server video, 1 is the upload entry without a video, and 2 is
     * the pinned draft.
     */
    public class VideoItem {
        ShortVideoInfo video;
        int type;

        public ShortVideoInfo getVideo() {
            return video;
        }

        public void setVideo(ShortVideoInfo video) {
            this.video = video;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private void removeDeletedVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (videoItems == null) {
            return;
        }

        int size = videoItems.size();
        // The page count is decremented and reported if no report is pending, and clearing
        // pageRequested lets the next report go through.
        page--;
        notifyPageLoaded(page);
        for (int i = 0; i < size; i++) {
            VideoItem videoItem = videoItems.get(i);
            ShortVideoInfo info = videoItem.getVideo();
            if (info == null || info.getVideoId() == null) {
                continue;
            }
            // Only the first item with a matching id is removed, and the adapter is told of that
            // single position.
            if (info.getVideoId().equals(videoId)) {
                videoItems.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        pageRequested = false;
    }

    /**
     * Registered only for the viewer's own upload list; a delete removes one item by id and a
     * refresh reloads from offset 0.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.cs.glive.action.delete_video".equals(action)) {
                LogUtils.logInfo(TAG, "onReceive:ACTION_DELETE_VIDEO");
                String videoId = intent.getStringExtra("videoId");

                removeDeletedVideo(videoId);
            } else if ("com.cs.glive.action.video_refresh".equals(action)) {
                LogUtils.logInfo(TAG, "onReceive:ACTION_VIDEO_REFRESH");
                onRefresh();
            }
        }
    }
}
