/*
 * Shows the home hot-live list on top of BaseLiveListView. It uses the shared LiveDataManager
 * singleton as its presenter and a HomeLiveAdapter whose rows are rebuilt from the merged rooms,
 * the more-pages flag and the banners. Load results arrive in onResult, which posts either
 * updateList or an empty-view update and then stops the refresh spinner; a later post pins visible
 * rooms whose starred gift box opens soon. Room taps open the live or replay player, and anchor
 * taps go through UserApi, whose callbacks pick a room or the profile page. Scroll position and
 * show/hide events drive a banner listener.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LiveVodPlayActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.HomeLiveAdapter;
import com.cs.glive.app.live.banner.BaseLiveDataManager;
import com.cs.glive.app.live.banner.LiveDataManager;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.VodRoomBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.DataResult;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to HomeLiveAdapter as the room-click listener and to UserApi as the callback for
 * anchor lookups.
 */
public class HomeLiveListView extends BaseLiveListView implements UserApi.UserInfoCallback, HotLiveView.OnRoomClickListener {

    private List<RoomBean> liveList;
    /**
     * Set by openAnchorProfile and read by onLoaded and onError9 to open the profile page.
     */
    private String anchorId;
    /**
     * Created on the first lookup for another user's anchor and then reused; onLoaded and onError9
     * dismiss it without a null check, so they rely on that lookup having run first.
     */
    private LoadingDialogWrapper loadingDialog;
    public HomeBannerListener bannerListener;
    /**
     * updateList refreshes lastRoomKey and liveCount from the merged room list: the last room's
     * toString and the room count.
     */
    private String lastRoomKey = "";
    private int liveCount;

    public HomeLiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseLiveAdapter createAdapter(Activity activity) {
        return buildAdapter(activity);
    }

    @Override
    public BaseLiveDataManager createPresenter() {
        return createDataManager();
    }

    public LiveDataManager createDataManager() {
        // Returns the singleton, so every instance of this view shares the same room and banner
        // data.
        return LiveDataManager.getInstance();
    }

    public HomeLiveAdapter buildAdapter(Activity activity) {
        // The activity argument is not used; the adapter gets this view as its listener.
        return new HomeLiveAdapter(this);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        if (presenter != null) {
            // Returns null until the base class has a presenter; otherwise builds the rows
            // straight from the data manager rather than from liveList.
            return HomeLiveAdapter.buildRows(((LiveDataManager) presenter).getMergedRooms(), ((LiveDataManager) presenter).hasMorePages(), ((LiveDataManager) presenter).getBanners());
        } else {
            return null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blankLayout.getLayoutParams();
        // The blank layout's bottom margin and the item spacing both come from the same helper
        // call, with 100 and 4 as inputs.
        params.bottomMargin = com.gau.go.gostaticsdk.f.b.a(100.0F);

        recyclerView.addItemDecoration(new SpaceItemDecoration(com.gau.go.gostaticsdk.f.b.a(4.0F), Color.WHITE));
    }

    @Override
    public void onRoomClick(RoomBean room) {
        // type 0: live room, type 1: replay
        if (room.getType() == 0) {
            // The "2" and true arguments are passed through as given; a type other than 0 or 1
            // matches neither branch, so the tap opens nothing.
            LivePlayerActivity.launch(activity, room, null, "2", true);
        } else if (room.getType() == 1) {
            LiveVodPlayActivity.start(activity, (VodRoomBean) room);
        }
    }

    public void openAnchorProfile(final String anchorId) {
        // Stored before the throttle check, so a rejected tap still replaces the id that the
        // pending callbacks will use.
        this.anchorId = anchorId;
        // ActionThrottle drops rapid repeat taps; a null or empty id also does nothing.
        if (ActionThrottle.getInstance().tryAcquire()) {
            if (!TextUtils.isEmpty(anchorId)) {
                // The user's own id skips the network lookup and opens the profile page directly.
                if (anchorId.equals(UserProfile.getInstance().getUserId())) {
                    UserProfileActivity.start(activity, this.anchorId);
                } else {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialogWrapper(getContext());
                    }
                    // The dialog stays up until onLoaded or onError9 dismisses it.
                    loadingDialog.show(null, true, true, LoadingDialogWrapper.LoadingType.SUSPEND);
                    UserApi.getUserInfo(anchorId, this);
                }
            }
        }
    }

    public void openWebPage(String url, boolean editable) {
        WebViewActivity.start(activity, url, editable);
    }

    @Override
    public void onResult(final DataResult result, final int size, Object... params) {
        // A null or empty first argument marks the first page, and only that case is delayed.
        boolean firstPage = TextUtils.isEmpty((String) params[0]);
        // Keeps about one second between the last refresh and the list update, capped at 800 ms. A
        // refresh 300 ms ago gives min(max(700, 0), 800) = 700. One 100 ms ago gives 900, which is
        // capped to 800. One 1500 ms ago gives -500, which is raised to 0.
        long delay = Math.min(Math.max(1000L - System.currentTimeMillis() + lastRefreshTime, 0L), 800L);
        delay = firstPage ? delay : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-read inside the runnable so the list matches the manager's state when the
                // post runs, not when the result arrived.
                liveList = LiveDataManager.getInstance().getMergedRooms();
                switch (result) {
                    case SUCCESS:
                    // NO_DATA is handled like success, so the adapter still gets rebuilt rows. The
                    // pinning pass runs 250 ms later, after notifyDataSetChanged has had a chance
                    // to lay out the rows whose positions it reads.
                    case NO_DATA:
                        updateList();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updatePinnedRows();
                            }
                        }, 250);
                        break;
                    default:
                        // Errors keep the current rows, refresh the empty view and scroll to the
                        // last item.
                        updateEmptyView();
                        scrollToLastItem();
                        break;
                }
                // Runs for every result, so the pull-to-refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        }, delay);
    }

    private void updatePinnedRows() {
        // Both calls count only fully visible items, and the second gives the last fully visible
        // position, not a count. Either is -1 when no item is fully visible, which the check below
        // rejects.
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        if (firstVisibleItem >= 0 && visibleItemCount >= firstVisibleItem) {
            boolean updated = false;

            // Example: with positions 2 to 5 fully visible, a room row at 4 whose gift box opens
            // soon and that is not expanded gets pinned. A single notifyDataSetChanged then covers
            // every pinned row.
            for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
                HomeLiveAdapter.HomeLiveRowItem item = ((HomeLiveAdapter) adapter).getBannerAt(i);
                if (item != null && item.isRoomRow()) {
                    RoomBean room = item.getRoom();
                    if (room != null && room.isStarredGiftBoxOpenSoon() && !item.isExpanded()) {
                        item.setPinned(true);
                        updated = true;
                    }
                }
            }

            if (updated) {
                ((HomeLiveAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void updateList() {
        // Refills liveList from the manager's merged rooms, then rebuilds the adapter rows from
        // it, the more-pages flag and the banners.
        List<RoomBean> list = ((LiveDataManager) presenter).getMergedRooms();
        liveCount = list.size();
        if (liveCount > 0) lastRoomKey = list.get(liveCount - 1).toString();

        if (liveList != null) {
            liveList.clear();
        } else {
            liveList = new ArrayList<>();
        }

        liveList.addAll(list);

        if (recyclerView != null) {
            // Stops any running fling before notifyDataSetChanged replaces the rows.
            recyclerView.stopScroll();
        }

        if (adapter != null) {
            ((HomeLiveAdapter) adapter).setItems(HomeLiveAdapter.buildRows(liveList, ((LiveDataManager) presenter).hasMorePages(), ((LiveDataManager) presenter).getBanners()));
            ((HomeLiveAdapter) adapter).notifyDataSetChanged();
        }

        updateEmptyView();
    }

    @Override
    protected void onAfterShow() {
        super.onAfterShow();
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_home_hot_live"));
        updateBannerVisibility();
    }

    @Override
    protected void onAfterHide() {
        super.onAfterHide();
        if (bannerListener != null) bannerListener.onBannerHide();
    }

    @Override
    public void setHostActivity(Activity activity) {
        super.setHostActivity(activity);
        // Each scroll state change re-evaluates the banner and calls stopNestedScroll with type 1
        // on this view's list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateBannerVisibility();
                HomeLiveListView.this.recyclerView.stopNestedScroll(1);
            }
        });
    }

    private void updateBannerVisibility() {
        // Position 0 means the top row is at least partly visible, and -1 means no rows are laid
        // out; both show the banner, and any other position hides it.
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (bannerListener != null) {
            if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == -1)
                bannerListener.onBannerShow();
            else
                bannerListener.onBannerHide();
        }
    }

    public void setIHomeBannerListener(HomeBannerListener listener) {
        bannerListener = listener;
    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("t000_home_hot_live_slide"));
    }

    @Override
    public void onLoaded(com.cs.glive.app.live.bean.UserProfile userInfo) {
        // Opens the anchor's room when the fetched profile has one; otherwise opens the profile
        // page for the stored anchorId.
        loadingDialog.dismiss();
        RoomBean room = userInfo.getRoom();
        if (room != null) {
            onRoomClick(room);
        } else {
            UserProfileActivity.start(activity, anchorId);
        }
    }

    @Override
    public void onError9(int errorCode, String msg) {
        loadingDialog.dismiss();
        // On failure it falls back to the profile page, so the tap still leads somewhere.
        UserProfileActivity.start(activity, anchorId);
    }

    /**
     * Told to show the banner when the list is at its top and to hide it when scrolled away or
     * when this view is hidden.
     */
    public interface HomeBannerListener {

        void onBannerShow();

        void onBannerHide();
    }
}
