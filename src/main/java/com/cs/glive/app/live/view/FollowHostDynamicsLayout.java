/*
 * List view that builds its data manager as a RegionDataManager for list type 2 with no region,
 * and its adapter as a HostDynamicsAdapter. getItems turns the manager's sorted rooms and its
 * more-pages flag into adapter rows through HostDynamicsAdapter.buildItems, and paging requests go
 * straight to the manager.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.HostDynamicsAdapter;
import com.cs.glive.app.live.banner.BaseLiveDataManager;
import com.cs.glive.app.live.banner.RegionDataManager;

import java.util.List;

public class FollowHostDynamicsLayout extends BaseLiveListView {


    /**
     * Static, so every instance passes the same type to each RegionDataManager it creates.
     */
    private static int listType = 2;
    private static String entranceCode = "18";

    @Override
    public BaseLiveAdapter createAdapter(Activity activity) {
        return createAdapter2(activity);
    }

    @Override
    public BaseLiveDataManager createPresenter() {
        return requestRefresh();
    }


    public FollowHostDynamicsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionDataManager requestRefresh(){
        return new RegionDataManager(listType,null);
    }

    public HostDynamicsAdapter createAdapter2(Activity activity) {
        return new HostDynamicsAdapter(null,activity);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        // Returns null until a manager has been stored in presenter.
        if (presenter != null)
            return HostDynamicsAdapter.buildItems(((RegionDataManager) presenter).getSortedRooms(),((RegionDataManager) presenter).hasMorePages());
        return null;

    }

    @Override
    public void setHostActivity(Activity activity) {
        super.setHostActivity(activity);
    }

    /**
     * The cast holds because createPresenter here only ever returns a RegionDataManager.
     */
    @Override
    public void loadNextPage(){
        ((RegionDataManager) presenter).loadNextPage();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }


}
