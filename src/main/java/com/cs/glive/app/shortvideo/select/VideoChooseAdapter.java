/*
 * Grid adapter for video thumbnails with single selection. Selection is tracked in two places: the
 * isSelected flag on each VideoFileInfo and selectedPosition. The flag drives the check icon and
 * overlay when binding and is what getSelectedVideo scans, while selectedPosition lets selectVideo
 * clear the previous item. Thumbnail clicks and the activity's automatic first pick both go
 * through selectVideo, which notifies the listener first and then redraws the old and new rows.
 */
package com.cs.glive.app.shortvideo.select;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoChooseAdapter extends RecyclerView.Adapter<VideoChooseAdapter.VideoViewHolder> {

    private Context context;
    private ArrayList<VideoFileInfo> videos = new ArrayList<>();
    private OnVideoSelectedListener listener;
    /**
     * -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;

    public VideoChooseAdapter(Context context) {
        this.context = context;
    }

    public void setOnVideoSelectedListener(OnVideoSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoChooseAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_video_choose, null);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoChooseAdapter.VideoViewHolder holder, int position) {
        // The bound position is captured for the click listener, and each rebind replaces the
        // listener with the new position.
        final int pos = position;
        final VideoFileInfo info = videos.get(pos);
        holder.selectedIcon.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
        holder.coverView.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
        // Duration is stored in milliseconds and shown in seconds, so 65000 becomes 65 before
        // formatting.
        holder.durationView.setText(CommonUtils.formatTimeSpan(info.getDuration() / 1000, false));
        ImageLoader.loadFileImage(context, info.getFilePath(), R.color.background, holder.thumbView);
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVideo(pos, info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Returns the first flagged item, or null when none is flagged; submitSelection treats null as
     * a failure.
     */
    public VideoFileInfo getSelectedVideo() {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).isSelected()) {
                return videos.get(i);
            }
        }
        return null;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * alter what is shown.
     */
    public void setVideos(List<VideoFileInfo> videos) {
        try {
            this.videos.clear();
            this.videos.addAll(videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * The listener runs before the flags change, so the activity restarts the preview even when
     * the same item is picked again.
     */
    public void selectVideo(int pos, VideoFileInfo info) {
        if (listener != null) {
            listener.onVideoSelected(pos, info);
        }
        if (selectedPosition != -1) {
            videos.get(selectedPosition).setSelected(false);
        }
        notifyItemChanged(selectedPosition);
        videos.get(pos).setSelected(true);
        notifyItemChanged(pos);
        selectedPosition = pos;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;
        private final ImageView selectedIcon;
        private final TextView durationView;
        private View coverView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            coverView = itemView.findViewById(R.id.cover_bg);
        }
    }

    public interface OnVideoSelectedListener {
        void onVideoSelected(int i, VideoFileInfo info);
    }
}
