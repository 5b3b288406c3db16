/*
 * Lists past live sessions in a RecyclerView, taking each row's view type from
 * LiveRecordBean.getType() and adding a loading row at the end while showLoading is set. Type 4
 * rows show a placeholder layout, the loading row uses type -1, and every other type, as well as a
 * null entry, gets a record row filled by LiveRecordHolder. The records list comes from the
 * caller; setShowLoading redraws all rows.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.LiveRecordBean;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.app.live.holder.PlaceholderHolder;
import com.cs.glive.utils.ImageLoader;

import java.util.List;

public class LiveRecordAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<LiveRecordBean> records;
    private boolean showLoading;

    public LiveRecordAdapter(Activity activity, List<LiveRecordBean> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getItemViewType(int position) {
        // Index records.size() only exists when showLoading adds the extra row, so it is always
        // the loading row.
        if (position == records.size()) {
            return -1;
        } else {
            LiveRecordBean bean = records.get(position);
            if (bean != null) {
                return bean.getType();
            }
            // A null entry is treated as a normal record type.
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            return new LoadingHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_record, parent, false);
            return new LiveRecordHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_record_no_more, parent, false);
            return new PlaceholderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_record, parent, false);
            return new LiveRecordHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder and loading rows are not bound; only record rows read their bean.
        if (holder instanceof LiveRecordHolder) {
            ((LiveRecordHolder) holder).bind(records.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return showLoading ? records.size() + 1 : records.size();
    }

    public class LiveRecordHolder extends RecyclerView.ViewHolder {
        ImageView anchorHead;
        TextView duration;
        TextView title;
        TextView startTime;
        TextView diamond;
        TextView viewers;

        public LiveRecordHolder(View itemView) {
            super(itemView);
            anchorHead = itemView.findViewById(R.id.iv_anchor_head);
            duration = itemView.findViewById(R.id.live_record_duration);
            title = itemView.findViewById(R.id.live_record_title);
            startTime = itemView.findViewById(R.id.live_record_start_time);
            diamond = itemView.findViewById(R.id.live_record_diamond);
            viewers = itemView.findViewById(R.id.live_record_viewers);
        }

        public void bind(LiveRecordBean news) {
            ImageLoader.loadCroppedImage(activity, news.getCoverUrl(), R.drawable.room_default_l, anchorHead);
            duration.setText(news.getDurationText());
            title.setText(news.getTitle());
            startTime.setText(news.getStartTimeText());
            // Concatenation with "" turns the numbers into text, because setText with a bare int
            // would be read as a string resource id.
            diamond.setText("" + news.getDiamondNum());
            viewers.setText("" + news.getTotalMemberNum());
        }
    }

    /**
     * Redraws every row because the item count changes by one.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }
}
