/*
 * Shows stickers or filters, chosen by the adapter's type (1 for stickers, otherwise filters). At
 * most one item is highlighted as selected, and each item can show a loading indicator. The
 * selected index lives in the adapter. A tap updates it, redraws every row and passes the tapped
 * item to the listener. Each item's own type decides whether its name shows. Its icon comes from a
 * resource id, or from a URL when there is none.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.utils.ImageLoader;

import java.util.List;

public class StickerFilterAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<FilterItem> items;

    /**
     * -1 means nothing is selected, so no row matches in bindItem.
     */
    private int selectedPosition = -1;

    /**
     * Picks the layout in inflateHolder and the background view in StickerViewHolder.
     */
    private int type;

    private OnItemClickListener listener;

    public StickerFilterAdapter(Context context, List<FilterItem> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public StickerViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = null;

        if(type == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        }

        final StickerViewHolder holder = new StickerViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remember the clicked row so it is drawn as selected
                int position = selectedPosition = holder.getAdapterPosition();
                // Redraws every row so the old highlight is removed and the new one is drawn.
                notifyDataSetChanged();
                // getAdapterPosition() can return -1 while the layout is pending. In that case the
                // selection is cleared and the listener is not called.
                if(listener != null && position >=0 && position < items.size()) {
                    listener.onItemClick(items.get(position));
                }
            }
        });

        return holder;
    }

    public void bindItem(StickerViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // A null element binds nothing and leaves whatever the recycled holder showed.
        if(item == null) {
            return;
        }

        // Items of type 1 hide their name. Other items show their name text.
        if(item.getType() == 1) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(item.getName());
        }

        // -1 means the item has no icon resource, so the URL is used instead. When both are
        // missing the icon is not set.
        if(item.getIconRes() != -1) {
            holder.icon.setImageResource(item.getIconRes());
        } else {
            if(!TextUtils.isEmpty(item.getIconUrl())) {
                ImageLoader.loadImage(context, item.getIconUrl(), holder.icon);
            }
        }

        if(selectedPosition == position) {
            holder.background.setBackgroundResource(R.drawable.bg_beauty_item);
        } else {
            // Resource id 0 removes the highlight background from rows that are not selected.
            holder.background.setBackgroundResource(0);
        }

        // A loading item shows its icon at 60% opacity with the loading view visible. Otherwise
        // the icon is drawn fully opaque and the loading view is removed.
        if(item.isLoading()) {
            holder.icon.setAlpha(0.6f);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setAlpha(1.0f);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FilterItem item);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        View background;
        ViewGroup loadingView;

        public StickerViewHolder(View view) {
            super(view);
            // The sticker layout uses its root view as the highlight target, while the filter
            // layout has a separate filter_bg view. Both layouts must contain filter_image,
            // filter_name and loading_lay.
            if(type == 1) {
                background = view;
            } else {
                background = view.findViewById(R.id.filter_bg);
            }
            icon = (ImageView) view.findViewById(R.id.filter_image);
            name = (TextView) view.findViewById(R.id.filter_name);
            loadingView = (ViewGroup) view.findViewById(R.id.loading_lay);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only holders made by inflateHolder.
        bindItem((StickerViewHolder) holder, position);
    }
}
