/*
 * Presents a real adapter's pages to the pager at shifted inner positions, adding a copy of the
 * last page before the first and a copy of the first page after the last when there are two or
 * more pages. instantiateItem and destroyItem convert inner positions with toRealPosition before
 * calling the real adapter. The remaining overridden callbacks pass their arguments straight
 * through. With caching on, objects at the two boundary positions are held in boundaryCache
 * between destroyItem and the next instantiateItem at that position.
 */
package com.cs.glive.view.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter for LoopViewPager: inner position 0 shows the last real page and inner position
 * count + 1 the first, so the pager can swipe past either end. With boundary caching the two
 * boundary pages are kept when they leave the pager and handed back when they return.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter adapter;
    /**
     * Keyed by inner position, which is only ever 0 or getCount() - 1.
     */
    private final SparseArray<Object> boundaryCache = new SparseArray<>();
    private boolean boundaryCaching;

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // E.g. 3 real pages give 5 inner positions. With 0 or 1 real pages there are no extra
        // positions and no looping.
        return realCount > 1 ? realCount + 2 : realCount;
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return 0;
        }
        // With 3 real pages, inner 0 gives -1, corrected to 2 (the last page); inner 4 gives 0
        // (the first); inner 1 gives 0.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toInnerPosition(int realPosition) {
        // Inverse of toRealPosition when there are two or more pages, e.g. real 0 maps to inner 1.
        return getRealCount() > 1 ? realPosition + 1 : realPosition;
    }

    private boolean isBoundary(int position) {
        return getRealCount() > 1 && (position == 0 || position == getCount() - 1);
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied before notifying, so objects kept for the old data are not handed
        // back as boundary pages.
        boundaryCache.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        if (boundaryCaching && isBoundary(position)) {
            Object cached = boundaryCache.get(position);
            if (cached != null) {
                // Removed on return so that the same object is never handed out twice.
                boundaryCache.remove(position);
                return cached;
            }
        }
        return adapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (boundaryCaching && isBoundary(position)) {
            // The object is kept instead of being destroyed by the real adapter, and
            // instantiateItem returns it for this position next time.
            boundaryCache.put(position, object);
            return;
        }
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }
}
