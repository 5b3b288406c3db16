/*
 * Builds and binds a feed of followed content. The feed opens with a room block: followed live
 * rooms, or recommendations when none are followed. A video section follows, with one row per
 * video or a blank placeholder when there are none. updateData rebuilds the shared items list and
 * stores the lists and flags that bindItem, isEmpty and the click handlers read later. Each room
 * block is a title row plus one type-4 row whose holder shows the whole room list. Video rows load
 * images, fit the cover into a 200x180 dp box, and open the player with the full video list on
 * tap.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.FollowHostDynamicsActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.live.banner.FollowingDataManager;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.holder.BlankHolder;
import com.cs.glive.app.live.holder.FeedItemHolder;
import com.cs.glive.app.live.holder.RoomListHolder;
import com.cs.glive.app.live.holder.TitleTagHolder;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo.Resolution;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.HotVideoLoader;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.ActionThrottle;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowDynamicsAdapter extends BaseLiveAdapter {

    private FollowingDataManager dataSource;
    /**
     * Single holder for the room-list row. It is created on the first request and handed back for
     * every later request of view type 4.
     */
    private RoomListHolder liveHolder;
    private List<RoomBean> liveList;
    private List<ShortVideoInfo> videoList;
    private boolean showLiveMore;
    private List<RoomBean> recommendList;
    /**
     * Index in items of the last video row, set by updateData before any loading row is appended;
     * bindItem hides the divider on that row only.
     */
    private int lastVideoIndex;
    private Activity activity;

    public FollowDynamicsAdapter(Activity activity, FollowingDataManager dataSource,
                                 OnLoadListener loadListener) {
        this.dataSource = dataSource;
        // activity must be assigned before updateData runs, because updateData reads string
        // resources through it.
        this.activity = activity;

        setLoadListener(loadListener);

        // Initial build uses the data source's sorted rooms. With no videos yet, it adds the video
        // title followed by the blank placeholder.
        updateData(dataSource.getSortedRooms(), dataSource.hasMore(), null, false, null);
    }

    /**
     * Rebuilds items in place by clearing or creating the list, then appending the room block and
     * the video section. With videos, the video title is followed by one type-6 row per video and,
     * if addLoadItem is set, a loading row. Without videos, it is followed by a single type-7
     * blank row. Null and empty lists are treated alike.
     */
    public void updateData(List<RoomBean> rooms, boolean showMore, List<ShortVideoInfo> videos,
                           boolean addLoadItem, List<RoomBean> recommendRooms) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }

        this.liveList = rooms;
        this.recommendList = recommendRooms;
        this.showLiveMore = showMore;
        this.videoList = videos;

        if (liveList != null && !liveList.isEmpty()) {
            // The title's data flags the "more" link, which is set once there are 5 or more
            // followed rooms: 4 rooms give no link, 5 rooms give the link.
            items.add(new ListItem(5, activity.getResources()
                    .getString(R.string.live_dynamics_title), liveList.size() >= 5));
            // The type-4 row carries no data; bindItem takes the rooms from liveList or
            // recommendList at bind time.
            items.add(new ListItem(4, "", null));
        } else {
            // With no followed rooms, recommendations are shown only when there are at least 3;
            // with fewer, no room block is added. isEmpty uses the same threshold.
            if (recommendRooms != null && recommendRooms.size() >= 3) {
                // The recommendation title never offers the more link.
                items.add(new ListItem(5, activity.getResources()
                        .getString(R.string.following_recommend_live_title), false));
                items.add(new ListItem(4, "", null));
            }
        }

        if (videos != null && !videos.isEmpty()) {
            items.add(createTitleItem(activity.getResources()
                    .getString(R.string.tab_title_video)));

            for (ShortVideoInfo videoInfo : videos) {
                items.add(createItem(6, videoInfo));
            }

            lastVideoIndex = items.size() - 1;

            if (addLoadItem) {
                items.add(createLoadingItem());
            }
        } else {
            items.add(createTitleItem(activity.getResources()
                    .getString(R.string.tab_title_video)));
            items.add(createItem(7, null));
        }
    }

    /**
     * True only when the base adapter reports view type 1002 at this position.
     */
    public boolean isVideoItem(int position) {
        return getItemViewType(position) == 1002;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View types here are 6 video row, 4 room list, 5 section title and 7 no-video
        // placeholder; any other type yields null.
        switch (viewType) {
            case 6:
                View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .following_item_video_layout, parent, false);
                // Height is forced to wrap the content, overriding whatever the layout declared.
                itemView2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return new FeedItemHolder(itemView2);
            case 4:
                // Inflated only once; the same holder instance is returned on every later request
                // for this type.
                if (liveHolder == null) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .following_item_live_list, parent, false);
                    liveHolder = new RoomListHolder(itemView);
                }
                return liveHolder;
            case 5:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .following_item_live_title, parent, false);
                return new TitleTagHolder(titleView);
            case 7:
                View blankView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .blank_layout, parent, false);
                // The placeholder gets a fixed height from resources and 16 dp side margins.
                blankView.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.follow_no_video_height);

                ((RecyclerView.LayoutParams) blankView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(16.0F);
                ((RecyclerView.LayoutParams) blankView.getLayoutParams()).rightMargin = ScreenUtil.dip2px(16.0F);

                // Start and end margins are set as well as left and right, so the 16 dp inset also
                // holds under right-to-left layout.
                RtlHelper.setMarginEndCompat(blankView.getLayoutParams(), ScreenUtil.dip2px(16.0F));
                RtlHelper.setMarginStartCompat(blankView.getLayoutParams(), ScreenUtil.dip2px(16.0F));

                BlankHolder blankHolder = new BlankHolder(blankView);
                blankHolder.blankLayout.setStyle(BlankLayout.Style.NORMAL);
                blankHolder.blankLayout.updateBackground(R.drawable.img_blank_video, R.string.no_video_data);
                return blankHolder;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Mirrors updateData. It is empty only when there are no followed rooms, no videos and
        // fewer than 3 recommendations, which is exactly when neither a room block nor video rows
        // get built.
        return (liveList == null || liveList.isEmpty()) && (videoList == null || videoList.isEmpty()) && (recommendList == null
                || recommendList.size() < 3);
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem listItem, final int position) {
        if (holder instanceof FeedItemHolder) {
            if (listItem.getData() == null || !(listItem.getData() instanceof ShortVideoInfo)) {
                return false;
            }

            final FeedItemHolder holderView = (FeedItemHolder) holder;
            final ShortVideoInfo video = (ShortVideoInfo) listItem.getData();
            if (video == null) {
                return true;
            }

            String publicAvatar = video.getPublisherAvatar();

            // An empty avatar URL falls back to the default avatar instead of loading an image.
            if (TextUtils.isEmpty(publicAvatar)) {
                holderView.avatarView.setImageResource(R.drawable.circle_avatar_default);
            } else {
                ImageLoader.loadRoundedObjectImage(activity, publicAvatar, R.drawable.circle_avatar_default,
                        holderView.avatarView, ScreenUtil.dip2px(20.0F));
            }

            ImageLoader.loadImage(activity, video.getAnchorTitleIcon(), holderView.titleIconView);

            // Publisher names are cut to 20 characters by CommonUtils.truncateText.
            holderView.nameView.setText(CommonUtils.truncateText(video.getPublisherName(), 20));
            holderView.detailView.setText(video.getTitle());
            holderView.detailView.setTag(video.getTitle());

            holderView.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped by the shared throttle before the player
                    // opens.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    openVideo(video, videoList);

                }
            });

            // Ellipsis can only be measured after the text view is laid out, so the check is
            // posted. The more link shows only when the last line of the description is
            // ellipsized, and stays hidden while no layout exists yet.
            holderView.detailView.post(new Runnable() {
                @Override
                public void run() {
                    Layout tempLayout = holderView.detailView.getLayout();
                    if (tempLayout != null) {
                        int lines = holderView.detailView.getLineCount();
                        int ellipsisCount = tempLayout.getEllipsisCount(lines - 1);
                        holderView.moreView.setVisibility(ellipsisCount > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        holderView.moreView.setVisibility(View.GONE);
                    }
                }
            });

            holderView.likeView.setText(String.valueOf(video.getLikeCount()));
            holderView.msgView.setText(String.valueOf(video.getCommentCount()));
            holderView.shareView.setText(String.valueOf(video.getShareNum()));

            // The fitted size drives both the cover view's layout params and the size of the
            // cropped image request.
            Resolution resolution = fitResolution(video.getResolution(), ScreenUtil.dip2px(200.0F),
                    ScreenUtil.dip2px(180.0F));

            holderView.coverView.getLayoutParams().height = resolution.getHeight();
            holderView.coverView.getLayoutParams().width = resolution.getWidth();

            holderView.timeView.setText(video.getPublishTimeText());

            String mCoverImageUrl = video.getStaticCover();
            ImageLoader.loadCroppedRoundedImage(activity, mCoverImageUrl, resolution.getWidth()
                    , resolution.getHeight(), R.drawable.room_default_m, holderView.coverView
                    , activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);

            // The divider shows under every video row except the last; INVISIBLE keeps its space
            // in the layout.
            holderView.lineView.setVisibility(position != lastVideoIndex ? View.VISIBLE : View.INVISIBLE);

            holderView.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    openVideo(video, videoList);
                }
            });

            // Tapping the publisher's name or avatar opens the publisher's profile.
            View.OnClickListener followUserAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.start(activity, video.getPublisherId());
                }
            };

            holderView.nameView.setOnClickListener(followUserAction);
            holderView.avatarView.setOnClickListener(followUserAction);

            // A show event is recorded every time the row is bound, using the same "18" source
            // code that openVideo passes to the player.
            video.trackShow("18", "2");
            return true;
        } else if (holder instanceof TitleTagHolder) {
            bindLiveTitle(listItem, (TitleTagHolder) holder);
            return true;
        } else if (holder instanceof RoomListHolder) {
            // With no followed rooms, the holder shows the recommendations without a more link.
            // Otherwise it shows the followed rooms, with the link controlled by showLiveMore.
            if (liveList == null || liveList.isEmpty()) {
                ((RoomListHolder) holder).bindRooms(true, recommendList, false, activity, getLoadListener());
            } else {
                ((RoomListHolder) holder).bindRooms(false, liveList, showLiveMore, activity, getLoadListener());
            }
            return true;
        }

        return false;
    }

    private void bindLiveTitle(ListItem listItem, TitleTagHolder holder) {
        if (listItem == null) {
            return;
        }
        // Data counts only when it is a non-null Boolean true; anything else hides the more link.
        final boolean shownMore = (listItem.getData() != null) && (listItem.getData()
                instanceof Boolean) && (boolean) listItem.getData();
        holder.titleView.setText(listItem.getText());
        // INVISIBLE rather than GONE keeps the title row's layout the same either way.
        holder.moreTextView.setVisibility(shownMore ? View.VISIBLE : View.INVISIBLE);
        holder.livingTagView.setAnimating(true);

        holder.moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping more records an analytics event and then starts
                // FollowHostDynamicsActivity.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_follow_more_live"));
                FollowHostDynamicsActivity.start(activity);
            }
        });
    }

    private void openVideo(ShortVideoInfo video, List<ShortVideoInfo> videos) {
        // The loader is built from the data source's current video offset, the tapped video and
        // the full video list. It is then handed to the player together with the tapped video.
        HotVideoLoader videoLoader = new HotVideoLoader(dataSource.getVideoOffset(), video, videos);
        ShortVideoPlayActivity.start(activity, video, "18", "", videoLoader, true);
    }

    // Scales the resolution down to fit the target box, keeping its aspect ratio.
    private Resolution fitResolution(ShortVideoInfo.Resolution resolution, int targetWidth, int targetHeight) {
        // With no source resolution, the full target box is used.
        if (resolution == null) {
            return new ShortVideoInfo.Resolution(targetWidth, targetHeight);
        }

        Resolution result = new Resolution(resolution.width, resolution.height);

        // Sizes that already fit are kept as they are, so a small video is never scaled up.
        if (resolution.getWidth() <= targetWidth && resolution.getHeight() <= targetHeight) {
            result.setWidth(resolution.getWidth());
            result.setHeight(resolution.getHeight());
        } else {
            float scaleW = resolution.getWidth() / (float) targetWidth;
            float scaleH = resolution.getHeight() / (float) targetHeight;

            // Dividing by the larger ratio makes both sides fit. For example, 1600x900 into
            // 400x360 gives ratios 4 and 2.5, so the scale is 4 and the result is 400x225.
            float scale = scaleW > scaleH ? scaleW : scaleH;

            result.setWidth((int) (resolution.getWidth() / scale));
            result.setHeight((int) (resolution.getHeight() / scale));
        }

        return result;
    }

}
