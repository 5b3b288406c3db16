/*
 * Splits the cached backpack item list into pages of PAGE_SIZE items and shows each page as a
 * GridView backed by a PackageGoodsAdapter. instantiateItem copies the page's slice into the
 * shared pageItems buffer. It then either creates a page adapter, cached in adapters by page
 * position, or refills the cached one. Clicks from each page adapter go to one
 * OnPageActionListener, as an item click or, when a selection is cleared, an empty click.
 * notifyDataSetChanged also reports onDataChanged to that listener.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.manager.ItemCacheManager;

import java.util.ArrayList;
import java.util.List;

public class PackagePagerAdapter extends PagerAdapter {


    private Context context;
    private OnPageActionListener listener;

    private View currentView;

    private List<VirtualItemBean> allItems;
    public static int PAGE_SIZE = 8;
    private List<VirtualItemBean> pageItems = new ArrayList<>();
    private SparseArray<PackageGoodsAdapter> adapters;
    private int columns;

    public PackagePagerAdapter(Context context, int columns) {

        this.context = context;
        // The item list is read once here; getCount and every page slice use this reference.
        allItems = ItemCacheManager.getInstance().getItemList();
        this.columns = columns;
        adapters = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Ceiling division: 17 items give 2 full pages plus 1, so 3 pages. 16 items give 2 pages,
        // and an empty list gives 0.
        return allItems.size()%PAGE_SIZE == 0? allItems.size()/PAGE_SIZE : allItems.size()/PAGE_SIZE + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GridView gv = new GridView(context);
        gv.setTag(position);

        // Page 2 covers indices 16 to 23; with 17 items the size check stops after index 16.
        int from = PAGE_SIZE * position;
        int to = from + PAGE_SIZE;
        // One buffer is reused for every page. This works because PackageGoodsAdapter copies the
        // list both in its constructor and in setItems.
        pageItems.clear();

        for (int i = from; i < allItems.size() && i < to; i++) {
            pageItems.add(allItems.get(i));
        }

        PackageGoodsAdapter adapter = null;
        // Cached adapters outlive destroyItem, so a page rebuilt at the same position keeps its
        // adapter and its selection, with the items refreshed.
        if(adapters.get(position) == null) {
            adapter = new PackageGoodsAdapter(context, pageItems);
            adapter.setOnPackageClickListener(new PackageGoodsAdapter.OnPackageClickListener() {
                @Override
                public void onClick(VirtualItemBean bean) {
                    if (listener != null) {
                        if (bean != null)
                            listener.onItemClick(bean);
                        else
                            listener.onEmptyClick();
                    }
                }
            });
            adapters.put(position, adapter);
        } else {
            adapter = adapters.get(position);
            adapter.setItems(pageItems);
        }
        gv.setNumColumns(columns);

        gv.setAdapter(adapter);
        container.addView(gv);
        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the page's adapter stays in the cache.
        container.removeView((View) object);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
    }

    // Pages are always recreated when the data set changes.
    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    public void setOnPageActionListener(OnPageActionListener l) {
        this.listener = l;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener hears of each data change after the pager has been told.
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public interface OnPageActionListener {

        void onItemClick(VirtualItemBean item);

        void onEmptyClick();

        void onDataChanged();
    }

    public void resetSelections() {
        if (adapters != null ) {
            // Runs over keys 0 up to the number of cached adapters and clears each found adapter's
            // selection without redrawing its grid.
            for (int i = 0; i < adapters.size(); i++ ) {
                PackageGoodsAdapter adapter = adapters.get(i);
                if (adapter != null) {
                    adapter.setSelectedIndex(-1);
                }
            }
        }
    }

    public void refreshPage(int index) {
        if (adapters != null) {
            PackageGoodsAdapter adapter = adapters.get(index);
            if (adapter != null) {
                // Clears the selection on one page and redraws its grid; index is the page
                // position used as the cache key.
                adapter.setSelectedIndex(-1);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
