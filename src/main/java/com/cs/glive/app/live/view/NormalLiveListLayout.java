/*
 * Live-room list for a list type and an optional region, built on BaseLiveListView with a
 * RegionDataManager presenter and a HotLiveAdapter. setupList stores the type and region before
 * handing the activity to the base class, so any presenter made through requestRefresh from then
 * on is built from them. getItems turns the presenter's sorted rooms into rows, and paging goes
 * straight to the presenter.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.HotLiveAdapter;
import com.cs.glive.app.live.banner.RegionDataManager;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.view.SpaceItemDecoration;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class NormalLiveListLayout extends BaseLiveListView<RegionDataManager, HotLiveAdapter> {

    /**
     * Starts empty. setupList sets it to "18" for list types 1 to 3 and leaves it unchanged for
     * any other type.
     */
    private String entrance = "";

    @Override
    @SuppressWarnings("unchecked")
    public HotLiveAdapter createAdapter(Activity activity) {
        return createAdapter5(activity);
    }

    @Override
    public RegionDataManager createPresenter() {
        return requestRefresh();
    }


    private RegionBean region;

    private int listType;

    public NormalLiveListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads listType and region as they are at call time, so it should run after setupList has
     * stored them.
     */
    public RegionDataManager requestRefresh() {
        return new RegionDataManager(listType, region);
    }

    public HotLiveAdapter createAdapter5(Activity activity) {
        return new HotLiveAdapter(null, activity);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        if (presenter != null) {
            return HotLiveAdapter.buildRows(presenter.getSortedRooms(), presenter.hasMorePages());
        }
        return null;
    }

    @Override
    public void setHostActivity(Activity activity) {
        // The plain host-activity path means list type 1 with no region.
        setupList(activity, 1, null);
    }

    public void setupList(Activity activity, int listType, RegionBean region) {
        this.listType = listType;
        this.region = region;
        super.setHostActivity(activity);
        // 默认间隔
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(4), -1));
        switch (listType) {
            case 1:
                entrance = "18";
                break;
            case 2:
                entrance = "18";
                break;
            case 3:
                entrance = "18";
                break;
        }
    }

    private String getEntrance() {
        return entrance;
    }

    @Override
    public void loadNextPage() {
        // Delegates straight to the presenter, which must already exist.
        presenter.loadNextPage();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }
}
