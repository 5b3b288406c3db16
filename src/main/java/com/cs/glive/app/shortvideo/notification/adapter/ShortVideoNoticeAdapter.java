/*
 * Shows a list of short-video notices, one row per video, with the video cover, a title icon and
 * either the top comment or the latest like, together with its author, avatar and time. The list
 * type decides which of those two is shown. The video list is held by reference, so the owner
 * fills or clears it and then calls setShowLoading, which rebinds every row. While the loading
 * flag is on, one extra row past the last video gets view type -1 and uses the loading layout.
 * Every other row uses NoticeViewHolder, and a tap on it opens the player for that video.
 */
package com.cs.glive.app.shortvideo.notification.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.StaticVideoLoader;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class ShortVideoNoticeAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private int type; //1, comment 2, like
    private List<ShortVideoInfo> videoList;
    /**
     * When true, getItemCount adds one row at index videoList.size() for the loading indicator;
     * for example, 8 videos give 9 rows.
     */
    private boolean showLoading;


    public ShortVideoNoticeAdapter(Activity activity, List<ShortVideoInfo> videoList, int type) {
        this.activity = activity;
        this.videoList = videoList;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the trailing loading row
        if (position == videoList.size()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackground));
            return new LoadingHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_msg_comment, parent, false);
        return new NoticeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has no backing video, so only notice holders are bound; calling
        // videoList.get on the extra index would be out of range.
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder)holder).bind(videoList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return showLoading ? videoList.size() + 1 : videoList.size();
    }

    /**
     * Any change of the flag rebinds all rows through notifyDataSetChanged, which also picks up
     * items the owner has added to or removed from the shared list.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView headerImage;
        TextView contentText;
        TextView nameText;
        TextView timeText;
        ImageView coverImage;
        ImageView titleIcon;

        public NoticeViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            headerImage = (ImageView)rootView.findViewById(R.id.iv_video_msg_header);
            contentText = (TextView)rootView.findViewById(R.id.tv_video_msg_content);
            nameText = (TextView)rootView.findViewById(R.id.tv_video_msg_name);
            timeText = (TextView)rootView.findViewById(R.id.tv_video_msg_time);
            coverImage = (ImageView)rootView.findViewById(R.id.iv_video_cover);
            titleIcon = (ImageView)rootView.findViewById(R.id.title_icon);
        }

        public void bind(final ShortVideoInfo info, int position) {
            // While the cover loads, or if it is missing, the row shows a default background that
            // VideoFileHelper picks from the row position.
            ImageLoader.loadCroppedImage(activity, info.getStaticCover(), VideoFileHelper.getDefaultBackgroundRes(position), coverImage);

            // Type 1 fills the row from the video's top comment and type 2 from its related-count
            // record plus a fixed like text, and each branch passes its own source value to the
            // player. Before formatChatTime, the stored creation time is divided by 1000, so
            // 1700000 becomes 1700. Any other type sets only the cover and the title icon.
            if (type == 1) {
                ImageLoader.loadRoundedObjectImage(activity, info.getTopComment().getHeadPic(), R.drawable.circle_avatar_default, headerImage, ScreenUtil.dpToPx(40.0F));
                contentText.setText(info.getTopComment().getContent());
                timeText.setText(TimeFormatUtils.formatChatTime(info.getTopComment().getCreateTime() / 1000L));
                nameText.setText(info.getTopComment().getFromName());

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideo(info, "22");
                    }
                });
            } else if (type == 2) {
                ImageLoader.loadRoundedObjectImage(activity, info.getRelatedCount().getHeadPic(), R.drawable.circle_avatar_default, headerImage, ScreenUtil.dpToPx(40.0F));
                contentText.setText(activity.getResources().getString(R.string.video_like_notice));
                timeText.setText(TimeFormatUtils.formatChatTime(info.getRelatedCount().getCreateTime() / 1000L));
                nameText.setText(info.getRelatedCount().getFromName());
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideo(info, "23");
                    }
                });
            }

            ImageLoader.loadImage(activity, info.getAnchorTitleIcon(), titleIcon);
        }

        /**
         * Starts the player with a StaticVideoLoader built around this one video and the given
         * source value.
         */
        private void openVideo(ShortVideoInfo info,String source) {
            ShortVideoPlayActivity.start(activity, info, source, null, new StaticVideoLoader(info, null), true);
        }
    }
}
