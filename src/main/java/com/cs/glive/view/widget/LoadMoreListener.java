package com.cs.glive.view.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once a list is scrolled to within a few items of its end, while loading
 * more is enabled and no page is loading; the caller ends the loading with setLoading(false).
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 2;

    private boolean loading;
    private boolean loadMoreEnabled = true;

    public abstract void onLoadMore();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || loading || !loadMoreEnabled) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last >= manager.getItemCount() - 1 - THRESHOLD) {
            loading = true;
            onLoadMore();
        }
    }
}
