/*
 * Fills one grid page of backpack items. Each cell shows the item's picture, amount, optional
 * corner badge and remaining validity, and the adapter tracks one selected item. Clicking a cell
 * selects that item, or clears the selection if it was already selected. Either way the whole grid
 * is redrawn and the listener gets the item or null. getView reads selectedIndex to dim the other
 * cells and pulse the selected image, and the item list is a private copy refilled by setItems.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PackageGoodsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VirtualItemBean> items;
    public static int PAGE_SIZE = 8;


    private OnPackageClickListener listener;

    /**
     * -1 means no item is selected; any other value is an index into items.
     */
    private int selectedIndex = -1;

    public interface OnPackageClickListener {

        void onClick(VirtualItemBean bean);

    }

    public PackageGoodsAdapter(Context context, List<VirtualItemBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The list passed in is copied, so later changes to the caller's list do not affect this
        // adapter, even when the caller clears and reuses it.
        this.items = new ArrayList<>();
        this.items.addAll(items);

    }

    public void setItems(List<VirtualItemBean> items) {
        this.items.clear();
        // Replaces the contents without redrawing; the grid shows them on its next notify or bind.
        this.items.addAll(items);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        PackageViewHolder viewHolder = null;
        // New cells are inflated with no parent and store their view lookups in a
        // PackageViewHolder tag; recycled cells reuse that tag.
        if (convertView == null) {
            viewHolder = new PackageViewHolder();
            itemView = inflater.inflate(R.layout.item_package, null);
            viewHolder.image = (ImageView) itemView.findViewById(R.id.package_goods_image);
            viewHolder.number = (TextView) itemView.findViewById(R.id.package_goods_number);
            viewHolder.time = (TextView) itemView.findViewById(R.id.package_goods_time);
            viewHolder.superscript = (ImageView) itemView.findViewById(R.id.package_goods_superscript);
            viewHolder.loadingLayout = (ViewGroup) itemView.findViewById(R.id.loading_lay);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (PackageViewHolder) itemView.getTag();
        }

        final VirtualItemBean goods = items.get(position);
        if (goods != null) {
            ImageLoader.loadImage(context, goods.getImgUrl(), viewHolder.image);
            // The amount gets an x prefix, so 3 is shown as x3.
            viewHolder.number.setText("x" + String.valueOf(goods.getAmount()));
            if (!TextUtils.isEmpty(goods.getSuperscriptUrl())) {
                ImageLoader.loadImage(context, goods.getSuperscriptUrl(), viewHolder.superscript);
                viewHolder.superscript.setVisibility(View.VISIBLE);
            } else {
                viewHolder.superscript.setVisibility(View.INVISIBLE);
            }
            // Day-based items show their day count. Items whose expiry type lacks a positive day
            // or second count get a hidden time label.
            if ("EXPIRE_BY_DAYS".equals(goods.getExpireType()) && goods.getValidDays() > 0) {
                viewHolder.time.setText(String.valueOf(goods.getValidDays()) + " " + context.getResources().getString(R.string.package_validity_days));
                viewHolder.time.setVisibility(View.VISIBLE);
            } else if ("EXPIRE_BY_SECONDS".equals(goods.getExpireType()) && goods.getValidSeconds() > 0) {
                // Less than a full hour is shown as one hour.
                int hours = goods.getValidSeconds() / 3600;
                // Integer division rounds down: 5400 or 7199 seconds both show 1 hour. 1800
                // seconds gives 0 hours, so the fixed 1 is shown.
                String timeText;
                if (hours > 0)
                    timeText = hours + LiveApplication.getInstance().getString(R.string.package_hour);
                else
                    timeText = "1" + LiveApplication.getInstance().getString(R.string.package_hour);
                viewHolder.time.setText(timeText);
                viewHolder.time.setVisibility(View.VISIBLE);
            } else {
                viewHolder.time.setVisibility(View.INVISIBLE);
            }
            // While an item is selected, every other cell drops to 60% opacity, and the selected
            // cell stays opaque with a pulsing image. With no selection, all cells are opaque and
            // still. Animations are cleared first because a recycled cell may still be pulsing
            // from an earlier position.
            if (selectedIndex != -1) {
                if (selectedIndex != position) {
                    itemView.setAlpha(0.6f);
                    itemView.findViewById(R.id.package_goods_image).clearAnimation();
                } else {
                    itemView.setAlpha(1.0f);
                    itemView.findViewById(R.id.package_goods_image).clearAnimation();
                    startPulse(viewHolder.image);
                }
            } else {
                itemView.findViewById(R.id.package_goods_image).clearAnimation();
                itemView.setAlpha(1.0f);
            }

            // A gift-available item shows its loading overlay, and its image is dimmed to 60%. If
            // another item is selected, the image stays opaque inside the cell, which is already
            // dimmed.
            if (goods.isGiftAvailable()) {
                viewHolder.loadingLayout.setVisibility(View.VISIBLE);
                if (selectedIndex != -1 && selectedIndex != position) {
                    viewHolder.image.setAlpha(1.0f);
                } else {
                    viewHolder.image.setAlpha(0.6f);
                }
            } else {
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.image.setAlpha(1.0f);
            }
        }
        // The listener is set on every bind and captures this cell's goods, so a recycled cell
        // acts on the item it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf uses the item's equality and returns the first match, so two equal
                // entries map to the same index.
                int index = items.indexOf(goods);
                if (selectedIndex != index) {
                    selectedIndex = index;
                    startPulse(view.findViewById(R.id.package_goods_image));
                    // The pulse starts on the clicked view at once. The redraw then dims the other
                    // cells, and getView starts the selected cell's pulse again.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(goods);
                    }
                } else {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(null);
                    }
                }
            }
        });
        return itemView;
    }


    public void setOnPackageClickListener(OnPackageClickListener l) {
        this.listener = l;
    }

    private void startPulse(View view) {
        if (view != null) {

            // Scales the view between 128% and 136% around its centre, 500 ms each way, reversing
            // until clearAnimation is called.
            ScaleAnimation scaleAnim = new ScaleAnimation(1.28f, 1.36f,
                    1.28f, 1.36f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(500);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            scaleAnim.setRepeatCount(Animation.INFINITE);
            view.startAnimation(scaleAnim);
        }
    }

    /**
     * Changes the selection without redrawing; -1 clears it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private class PackageViewHolder {

        private ImageView image;

        private TextView number;

        private TextView time;

        private ImageView superscript;

        private ViewGroup loadingLayout;

    }
}
