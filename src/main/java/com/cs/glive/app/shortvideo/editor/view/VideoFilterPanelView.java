/*
 * Horizontal filter picker for the video editor. After inflation it shows the filter list cached
 * in the sticker manager, or loads it asynchronously when the cache looks empty. Picking an item
 * decodes that item's local image file and applies it to the editor as the filter.
 */
package com.cs.glive.app.shortvideo.editor.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.view.SpaceItemDecoration;
import com.cs.glive.app.shortvideo.editor.adapter.FilterAdapter;
import com.cs.glive.app.shortvideo.editor.tools.VideoEditorManager;
import com.cs.glive.manager.StickerManager;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class VideoFilterPanelView extends RelativeLayout implements FilterAdapter.FilterSelectListener {

    private Context context;
    private RecyclerView filterRecycler;

    private FilterAdapter adapter;

    private FilterItem selectedFilter;

    public VideoFilterPanelView(Context context) {
        this(context, null);
    }

    public VideoFilterPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFilterPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initRecycler();

        loadFilters();
    }

    private void initRecycler() {
        filterRecycler = (RecyclerView) findViewById(R.id.filter_recycler);
        // Adds 11 dp of item spacing, and the layout manager scrolls the list horizontally.
        filterRecycler.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dip2px(11f)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(linearLayoutManager);

    }

    private void loadFilters() {
        // Skips loading again when an adapter has already been set.
        if (adapter == null) {

            List<FilterItem> items = StickerManager.getInstance().getFilterItems();
            // Loads asynchronously when the cache is null or holds exactly one item; otherwise the
            // cached list is shown straight away.
            if (items == null || items.size() == 1) {
                StickerManager.getInstance().loadFilters(new StickerManager.StickerCallback() {
                    @Override
                    public void onFiltersLoaded(List<FilterItem> filters) {
                        // Each time the load callback fires, a new adapter replaces the current
                        // one.
                        showFilters(filters);
                    }
                });
            } else {
                showFilters(items);
            }
        }
    }

    private void showFilters(List<FilterItem> filters) {
        // The adapter is built with a fixed mode value of 2 and reports selections back to this
        // view.
        adapter = new FilterAdapter(context, filters, 2);
        adapter.setFilterSelectListener(this);
        filterRecycler.setAdapter(adapter);
    }


    @Override
    public void onEffectSelected(FilterItem filter) {

        if (filter == null) {
            return;
        }

        // Only items with a non-empty download path are applied: the path is decoded as a local
        // image file, that bitmap becomes the editor filter, and selectedFilter keeps the last
        // applied item.
        if (!TextUtils.isEmpty(filter.getDownloadUrl())) {
            selectedFilter = filter;
            VideoEditorManager.getInstance().getEditor().setFilter(BitmapFactory.decodeFile(filter.getDownloadUrl()));
        }


    }
}
