/*
 * Grid adapter for a user's video list, where each entry in items carries a type that picks its
 * row: 1 is a record shortcut, 2 is a drafts entry and any other value is a published video. While
 * setShowLoading(true) is on, a loading row with type -1 is added at index items.size(). The
 * separate videos list and the sourceType, source and listId values are never drawn; they are
 * handed to UserVideoLoader when a published video is tapped, so setListId should be called before
 * taps. Click handlers cast the context to Activity, so the adapter needs an Activity context.
 */
package com.cs.glive.app.shortvideo.play.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.activity.DraftVideosActivity;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.UserVideoLoader;
import com.cs.glive.app.shortvideo.play.view.UserVideoListLayout;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.List;

public class MineVideoAdapter extends RecyclerView.Adapter {
    /**
     * Rows to display, in order; getItemCount, getItemViewType and onBindViewHolder all index into
     * this list.
     */
    private List<UserVideoListLayout.VideoItem> items;
    /**
     * Video list handed to the player's loader on tap; it is not used for display.
     */
    private List<ShortVideoInfo> videos;
    private Context context;
    private int sourceType;
    private String source;
    /**
     * Stays 0 until setListId is called.
     */
    private long listId;
    private boolean showLoading;

    public MineVideoAdapter(Context context, List<UserVideoListLayout.VideoItem> items, List<ShortVideoInfo> videos, int sourceType, String source) {
        this.context = context;
        this.items = items;
        this.videos = videos;
        this.sourceType = sourceType;
        this.source = source;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1: loading row, 1: record entry, 2: draft entry, otherwise a published video
        if (viewType == -1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackgroundFloating));
            return new LoadingHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mine_video_record, parent, false);
            return new RecordHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mine_video_draft, parent, false);
            return new DraftHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mine_video_play, parent, false);
        return new PlayHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder reads the entry at its position, and the loading row has no entry, so it is
        // never bound. Published and draft rows use the entry's video; the record row needs none.
        if (holder instanceof PlayHolder) {
            ((PlayHolder)holder).bind(items.get(position).getVideo(), position);
        } else if(holder instanceof RecordHolder) {
            ((RecordHolder)holder).bindRecordClick();
        } else if (holder instanceof DraftHolder) {
            ((DraftHolder)holder).bind(items.get(position).getVideo(), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This is reached only while the loading row is counted; for example, with 12 items and
        // showLoading on, position 12 is type -1.
        if(position == items.size()){
            return -1;
        }

        if (position < items.size()) {
            return items.get(position).getType();
        }

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached; a layout manager set afterwards keeps the default of one span per row.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The loading row spans the full width of the grid
                    if (getItemViewType(position) != -1) {
                        // Every row other than the loading row takes one span; the value 3 fills a
                        // whole row only when the grid's span count is 3.
                        return 1;
                    }
                    return 3;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return showLoading ? items.size() + 1 : items.size();
    }

    /**
     * Turning the flag on or off adds or drops the trailing loading row and rebinds all rows.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    private class PlayHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coverImage;
        LinearLayout likeLayout;
        TextView likeCountText;
        ImageView likeIcon;
        ImageView draftIcon;

        public PlayHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage = (ImageView)rootView.findViewById(R.id.video_cover);
            likeLayout = (LinearLayout)rootView.findViewById(R.id.ll_mine_video_like);
            likeCountText = (TextView)rootView.findViewById(R.id.tv_mine_video_like_number);
            likeIcon = (ImageView)rootView.findViewById(R.id.iv_mine_video_like);
            draftIcon = (ImageView)rootView.findViewById(R.id.iv_mine_video_draft);
        }

        public void bind(final ShortVideoInfo video, int position) {
            // The cover comes from the video's static cover, with a default background picked from
            // the row position; the like layout is made visible and shows the like count.
            ImageLoader.loadCroppedImage(context, video.getStaticCover(), VideoFileHelper.getDefaultBackgroundRes(position), coverImage);
            likeIcon.setColorFilter(-1);
            likeLayout.setVisibility(View.VISIBLE);
            likeCountText.setText(String.valueOf(video.getLikeCount()));

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped video and the full videos list go to UserVideoLoader along with
                    // sourceType, source and listId, and the player starts with that loader and a
                    // fixed source value.
                    ShortVideoPlayActivity.start((Activity) context, video, "21", "", new UserVideoLoader(sourceType, source, listId, video, videos), false);
                }
            });
        }

    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        View rootView;
        public RecordHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

        public void bindRecordClick() {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record screen is started with a fixed source value and -1 as its last
                    // argument.
                    ShortVideoRecordActivity.start((Activity)context, "21", -1);
                }
            });
        }

    }
    private class DraftHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coverImage;
        ImageView draftImage;
        View deleteLayout;
        TextView deleteText;

        public DraftHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage = (ImageView)rootView.findViewById(R.id.video_cover);
            draftImage = (ImageView)rootView.findViewById(R.id.iv_mine_video_draft);
            deleteLayout = rootView.findViewById(R.id.rl_video_draft_delete);
            deleteText = (TextView)rootView.findViewById(R.id.tv_draft_delete);
        }

        public void bind(final ShortVideoInfo video, final int position) {
            // The drafts entry takes its thumbnail from the local file named by getVideoUrl, not
            // from a remote cover.
            ImageLoader.loadFileImage(context, video.getVideoUrl(), VideoFileHelper.getDefaultBackgroundRes(position), coverImage);
            // Each bind resets the row to its normal state, with the delete panel hidden and the
            // draft marker shown, because RecyclerView reuses holders across rows.
            deleteLayout.setVisibility(View.INVISIBLE);
            draftImage.setVisibility(View.VISIBLE);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the entry opens the drafts screen and logs an analytics event.
                    DraftVideosActivity.start(context);
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_video_draft"));
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the delete panel itself hides it and brings back the draft marker
                    // without deleting anything.
                    deleteLayout.setVisibility(View.INVISIBLE);
                    draftImage.setVisibility(View.VISIBLE);
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only Confirm deletes: it removes the file at getVideoUrl and the items entry
                    // at the position captured at bind time, then rebinds all rows. The videos
                    // list handed to the player is left unchanged.
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.addTitleAndMessage(context.getString(R.string.live_remind), context.getString(R.string.short_video_del_video_tips));
                    dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FileUtils2.deleteFile(video.getVideoUrl());
                            items.remove(position);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }
}
