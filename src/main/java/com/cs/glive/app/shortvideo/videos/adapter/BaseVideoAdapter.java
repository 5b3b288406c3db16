/*
 * Base adapter for staggered grids of short-video covers, built on BaseLiveAdapter's items list.
 * setVideos rebuilds that list as optional header items, then one type-1 item per video, then a
 * loading item when more pages exist. It then calls onDataSet so subclasses can adjust the list.
 * Each video cell is sized from the video's resolution and shows a distance or a like count
 * depending on the data source. A click opens the player with a play plan from the subclass, which
 * also supplies the source and from ids and may add headers or other view types.
 */
package com.cs.glive.app.shortvideo.videos.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.VideoLoader;
import com.cs.glive.app.shortvideo.videos.source.VideoDataSource;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoAdapter<M extends VideoDataSource> extends BaseLiveAdapter {
    /**
     * Half of the difference between the two values, taken by a one-bit right shift; it is the
     * fixed width of every cover and the base for cover heights.
     */
    protected static final int coverWidth =
            (com.gau.go.gostaticsdk.f.b.c_3 - com.gau.go.gostaticsdk.f.b.a(40.0F)) >> 1;

    protected M params;
    protected Activity activity;
    /**
     * True when the source has more pages; setVideos reads it to decide on the trailing loading
     * item.
     */
    protected boolean hasMore;

    public BaseVideoAdapter(Activity activity, M params) {
        this.activity = activity;
        this.params = params;
    }

    /**
     * 添加头部数据
     */
    protected void addHeaderItems(List<ListItem> list) {

    }

    /**
     * 数据源创建完成后的回调事件
     */
    protected void onDataSet(List<ShortVideoInfo> videos) {

    }

    protected abstract String getSourceId();

    protected abstract String getFromId();

    protected abstract VideoLoader createPlayPlan(ShortVideoInfo video, List<ShortVideoInfo> videos);

    /**
     * The list is cleared in place rather than replaced, and header items go in first so they sit
     * above the videos. With a null or empty videos list no loading item is added even if hasMore
     * is true, but onDataSet still runs.
     */
    public void setVideos(List<ShortVideoInfo> videos, boolean hasMore) {
        this.hasMore = hasMore;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        //添加头部的item
        addHeaderItems(items);

        if (videos != null && !videos.isEmpty()) {
            for (ShortVideoInfo video : videos) {
                items.add(createItem(1, video));
            }

            if (this.hasMore) {
                items.add(createLoadingItem());
            }
        }
        onDataSet(videos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        super.onBindViewHolder(holder,index);

        int type = getItemViewType(index);

        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager.
        if(1001 == type){
            //标题都需要是满格显示的
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Only video cells (type 1) are created here; any other type returns null unless a
        // subclass handles it first. The info label's icon is fixed per holder by the data source:
        // a location pin for location-based sources, a like icon when related counts are
        // supported, and otherwise the label is hidden.
        switch (viewType) {
            case 1:
                VideoViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item_layout, parent, false));

                if (params.isLocationBased()) {
                    // Each icon is set through both the plain call and the RtlHelper call.
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_locate, 0, 0, 0);
                    RtlHelper.setCompoundDrawablesRelativeResCompat(holder.info, R.drawable.ic_nearby_locate, 0, 0, 0);
                } else if(params.supportsRelated()){
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_like, 0, 0, 0);
                    RtlHelper.setCompoundDrawablesRelativeResCompat(holder.info, R.drawable.ic_common_like, 0, 0, 0);
                }else {
                    holder.info.setVisibility(View.GONE);
                }
                return holder;
        }

        return null;
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, final ListItem listItem, final int position) {
        // Returns false for anything that is not a video holder with ShortVideoInfo data, so
        // subclasses can bind their own types.
        if (holder instanceof VideoViewHolder && listItem.getData() != null && listItem.getData() instanceof ShortVideoInfo) {
            VideoViewHolder vh = (VideoViewHolder) holder;
            final ShortVideoInfo info = (ShortVideoInfo) listItem.getData();
            if (info != null) {
                vh.avatar.setAvatarUrls(info.getPublisherAvatar(), info.getAvatarDecorationId());
                ImageLoader.loadImage(activity, info.getAnchorTitleIcon(), vh.titleIcon);
                int coverHeight;
                ShortVideoInfo.Resolution r = info.getResolution();
                // Keeps the video's aspect ratio at the fixed width: coverWidth 300 with a
                // 720x1280 resolution gives 300*1280/720 = 533 by integer division. A missing or
                // zero dimension falls back to a square.
                if (r != null && r.width != 0 && r.height != 0) {
                    coverHeight = (coverWidth * r.height) / r.width;
                } else {
                    coverHeight = coverWidth;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.cover.getLayoutParams();
                lp.height = coverHeight;
                // The placeholder background is picked by list position.
                ImageLoader.loadCroppedRoundedImage(activity, info.getStaticCover(),
                        coverWidth, coverHeight,
                        VideoFileHelper.getDefaultBackgroundRes(position), vh.cover,
                        activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);

                vh.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The throttle drops rapid repeat taps, so one player is started. The play
                        // plan is built at click time from the source's current video list.
                        if(ActionThrottle.getInstance().tryAcquire()){
                            ShortVideoPlayActivity.start(activity, info, getSourceId(),
                                    params.getTitle(), createPlayPlan(info, params.getVideos()), true);
                        }
                    }
                });

                if(!TextUtils.isEmpty(info.getTitle())){
                    vh.title.setText(info.getTitle());
                }else {
                    // Cleared explicitly so a recycled holder does not keep a previous video's
                    // title.
                    vh.title.setText("");
                }

                // Follows the same branches as createItemViewHolder, which chose the icon; when
                // neither holds, the label stays hidden and its text is not set.
                if(params.isLocationBased()){
                    vh.info.setText(info.getDistance() + "");
                }else if(params.supportsRelated()) {
                    VideoRelatedCount related = params.getRelatedCount(info.getVideoId());
                    // A video with no related counts shows 0 likes.
                    long likeCount = related != null ? related.getLikeCount() : 0;

                    vh.info.setText(TextHelper.formatCount(likeCount));
                }
            }
            // The show event is tracked on every bind, including rebinds after scrolling.
            info.trackShow(getSourceId(), getFromId());
            return true;
        }
        return false;
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    public static final class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public AvatarLayout avatar;
        public TextView title;
        public TextView info;
        public ImageView titleIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            avatar = itemView.findViewById(R.id.avatar);
            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            titleIcon = itemView.findViewById(R.id.title_icon);
        }
    }
}
