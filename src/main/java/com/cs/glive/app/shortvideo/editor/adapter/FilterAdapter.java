/*
 * Binds a list of FilterItem entries to RecyclerView rows, using the sticker row layout when the
 * adapter type is 1 and the filter layout otherwise. A click records the row's adapter position as
 * the single selected index, redraws every row so only that one gets the highlight background, and
 * then passes the clicked item to the registered FilterSelectListener. Each row shows either a
 * bundled drawable or an image loaded from a URL, plus a loading overlay driven by the item's
 * source flag.
 */
package com.cs.glive.app.shortvideo.editor.adapter;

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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.EffectViewHolder> {

    private Context context;
    private List<FilterItem> effectList;

    private int type; // 0 滤镜， 1 贴图

    private FilterSelectListener musicListener;

    /**
     * Adapter position of the highlighted row; -1 matches no position, so no row is highlighted
     * until the first click.
     */
    private int selectedIndex = -1;

    public FilterAdapter (Context context, List<FilterItem> effectList, int type) {
        this.context = context;
        this.effectList = effectList;
        this.type = type;
    }

    @Override
    public FilterAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is chosen per adapter, not per row, because type is fixed at construction and
        // viewType is ignored; the view holder checks the same field to pick its highlight view.
        if (type == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        }
        final EffectViewHolder holder = new EffectViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or laid out; the range check below then skips the callback.
                selectedIndex = holder.getAdapterPosition();
                // A full refresh is used because the previously highlighted row is not tracked
                // separately and must be rebound to drop its background.
                notifyDataSetChanged();

                if (musicListener != null) {
                    int index = selectedIndex;
                    if (index >= 0  && index < effectList.size()) {
                        musicListener.onEffectSelected(effectList.get(index));
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final FilterAdapter.EffectViewHolder holder, final int position) {
        final FilterItem bean = effectList.get(position);
        // Null entries are skipped without touching the holder's views.
        if (bean == null) {
            return;
        }
        // Items of type 1 hide the label; other items show the string from getCoverUrl as the
        // label text.
        if (bean.getType() == 1) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setText(bean.getCoverUrl());
        }
        // getRank is used as a drawable resource id, with -1 meaning there is none; only then is
        // the preview URL loaded, and an empty URL loads nothing.
        if (bean.getRank() != -1) {
            holder.imageView.setImageResource(bean.getRank());
        } else {
            if (! TextUtils.isEmpty(bean.getPreviewUrl())) {
                ImageLoader.loadImage(context, bean.getPreviewUrl(), holder.imageView);
            }
        }

        // Resource id 0 clears the background, so only the row at selectedIndex keeps the
        // highlight drawable.
        if (selectedIndex == position) {
            holder.itemView.setBackgroundResource(R.drawable.bg_beauty_item);
        } else {
            holder.itemView.setBackgroundResource(0);
        }


        // When isSourceReady returns true the image drops to 60% opacity and the loading overlay
        // is shown; otherwise the image is fully opaque and the overlay is hidden.
        if (bean.isSourceReady()) {
            holder.imageView.setAlpha(0.6f);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setAlpha(1f);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        if (effectList != null) {
            return effectList.size();
        }
        return 0;
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.musicListener = listener;
    }

    public interface FilterSelectListener {
        void onEffectSelected(FilterItem effectId);
    }


    class EffectViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView imageView;
        TextView nameText;

        ViewGroup loadingView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            // This field hides RecyclerView.ViewHolder's own itemView, so holder.itemView in
            // onBindViewHolder means this choice: the whole row for stickers, only the filter_bg
            // child for filters.
            if (type == 1) {
                this.itemView = itemView;
            } else {
                this.itemView = itemView.findViewById(R.id.filter_bg);
            }
            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            nameText = (TextView) itemView.findViewById(R.id.filter_name);

            loadingView = (ViewGroup) itemView.findViewById(R.id.loading_lay);

        }
    }

}
