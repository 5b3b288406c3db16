/*
 * Pages through one of several room lists, chosen once by a type number in the constructor, using
 * the shared paging of BaseLiveDataManager.
 */
package com.cs.glive.app.live.banner;

import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.RegionBean;

public class RegionDataManager extends BaseLiveDataManager {
    private int regionType;
    private RegionBean region;// type==3时有效

    public RegionDataManager(int regionType, RegionBean region) {
        this.regionType = regionType;
        this.region = region;
    }

    @Override
    protected void requestPage(String lastSeenPos, int count, LiveRoomApi.RoomListCallback callback) {
        // Types 1 and any unknown value use the discovery list, 2 the following list, and 3 the
        // list for the stored region's code.
        switch (regionType) {
            case 1:
                LiveRoomApi.getDiscoveryRooms(count, lastSeenPos, callback);
                break;
            case 2:
                LiveRoomApi.getFollowingRooms(count, lastSeenPos, callback);
                break;
            case 3:
                LiveRoomApi.getRegionRooms(getRegionCode(), count, lastSeenPos, callback);
                break;
            default:
                LiveRoomApi.getDiscoveryRooms(count, lastSeenPos, callback);
                break;
        }
    }

    private String getRegionCode() {
        // A null region sends an empty code.
        return region == null ? "" : region.getCode();
    }

    @Override
    protected void onRefresh() {}
}
