/*
 * Live list whose list type and region are chosen by loadList, not fixed, and passed to the
 * RegionDataManager built by createPresenter. The fields are assigned before the base setup runs,
 * so anything built during that setup sees them. Rows are built with HotLiveAdapter.buildRows even
 * though the adapter is a HostDynamicsAdapter.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.HostDynamicsAdapter;
import com.cs.glive.app.live.adapter.HotLiveAdapter;
import com.cs.glive.app.live.banner.BaseLiveDataManager;
import com.cs.glive.app.live.banner.RegionDataManager;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.view.SpaceItemDecoration;

import java.util.List;

public class FollowLiveListLayout extends BaseLiveListView {


    /**
     * 0 until loadList assigns a value.
     */
    private int listType;
    private RegionBean region;

    @Override
    public BaseLiveAdapter createAdapter(Activity activity) {
        return createAdapter3(activity);
    }

    @Override
    public BaseLiveDataManager createPresenter() {
        return requestRefresh();
    }

    private String entrance = "";


    public FollowLiveListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionDataManager requestRefresh(){
        return new RegionDataManager(listType,region);
    }

    public HostDynamicsAdapter createAdapter3(Activity activity) {
        return new HostDynamicsAdapter(null,activity);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        // Null until a manager has been stored in presenter.
        if (presenter != null)
            return HotLiveAdapter.buildRows(((RegionDataManager) presenter).getSortedRooms(),((RegionDataManager) presenter).hasMorePages());
        return null;

    }

    @Override
    public void setHostActivity(Activity activity) {
        // Host setup always loads list type 1 with no region.
        loadList(activity, 1,null);
    }

    public void loadList(Activity activity, int listType, RegionBean region){
        this.listType = listType;
        this.region = region;
        // Type and region are stored first so that a manager created during the base setup reads
        // them.
        super.setHostActivity(activity);
        // Each call adds one more white spacing decoration to the same RecyclerView, so
        // decorations build up over repeated calls.
        recyclerView.addItemDecoration(new SpaceItemDecoration(com.gau.go.gostaticsdk.f.b.a(4.0F),Color.WHITE));
        // Types 1, 2 and 3 all give "18"; any other type keeps the previous value, which starts
        // out empty.
        switch (listType){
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

    private String getEntrance(){
        return entrance;
    }


    /**
     * The cast holds because createPresenter only ever returns a RegionDataManager.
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
