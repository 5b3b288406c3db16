/*
 * Supplies the thumbnail strip with one item per bitmap, framed by a transparent spacer ICON_SIZE
 * wide at each end so the first and last thumbnails can scroll to the inset. Position 0 is the
 * leading spacer, position count+1 is the trailing spacer, and every other position shows
 * thumbnails.get(position - 1). The item count is fixed when the adapter is built.
 */
package com.cs.glive.app.shortvideo.editor.view.timeline;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.config.VideoConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoProgressThumbnailAdapter extends RecyclerView.Adapter<VideoProgressThumbnailAdapter.ThumbnailViewHolder> {
    private List<Bitmap> thumbnails;
    private int spacing;
    private int thumbnailCount;

    public VideoProgressThumbnailAdapter(int spacing, List<Bitmap> thumbnails) {
        this.spacing = spacing;
        this.thumbnails = thumbnails;
        // A null list is treated as empty, which gives zero items.
        if (thumbnails == null) {
            this.thumbnails = new ArrayList<>();
        }
        thumbnailCount = this.thumbnails.size();
    }


    @Override public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailViewHolder holder;
        switch (viewType) {
            case 1:
            case 2:
                View space = new View(parent.getContext());
                // ICON_SIZE wide and full height, since -1 is MATCH_PARENT.
                space.setLayoutParams(new ViewGroup.LayoutParams(VideoConfig.ICON_SIZE, -1));
                space.setBackgroundColor(0);
                holder = new ThumbnailViewHolder(space);
                break;
            case 3:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_progress_thumbnail, null);
                holder = new ThumbnailViewHolder(v);
                holder.thumbnailView = (ImageView) v.findViewById(R.id.iv_video_progress_thumbnail);
                // The cast requires the ImageView to sit directly inside a RelativeLayout in the
                // item layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnailView.getLayoutParams();
                layoutParams.width = VideoConfig.ITEM_WIDTH;
                layoutParams.height = VideoConfig.ITEM_HEIGHT;
                holder.thumbnailView.setLayoutParams(layoutParams);
                break;
            default:
                holder = null;
        }
        return holder;
    }

    @Override public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // Spacer holders have no thumbnailView, so binding stops here.
        if (position == 0 || position == thumbnailCount + 1) {
            return;
        }
        // Shifted by one to skip the leading spacer; position 1 shows thumbnails.get(0).
        Bitmap thumbnail = thumbnails.get(position - 1);
        holder.thumbnailView.setImageBitmap(thumbnail);
    }

    @Override public int getItemCount() {
        if (thumbnailCount == 0) {
            // An empty list shows no spacers either, so the strip stays blank.
            return 0;
        }
        // For example, 8 thumbnails give 10 items.
        return thumbnailCount + 2;
    }

    @Override public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position == thumbnailCount + 1) {
            return 2;
        }
        return 3;
    }

    @Override public void onViewRecycled(ThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.thumbnailView != null) {
            // Clearing the bitmap drops the recycled holder's reference to it; spacer holders have
            // no image view and are skipped.
            holder.thumbnailView.setImageBitmap(null);
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
