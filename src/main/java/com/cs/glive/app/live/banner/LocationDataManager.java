/*
 * Loads nearby rooms through the shared paging of BaseLiveDataManager, keyed to the device
 * location. refresh first asks NearbyLocationManager for a location, and onLocation stores it and
 * starts the base refresh. A missing location, or any onResult call, is reported as FAIL.
 */
package com.cs.glive.app.live.banner;

import android.app.Activity;

import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.network.DataResult;

public class LocationDataManager extends BaseLiveDataManager implements
        NearbyLocationManager.LocationRequestCallback {
    private LocationResult location;

    @Override
    protected void requestPage(String lastSeenPos, int count, LiveRoomApi.RoomListCallback callback) {
        // Fails at once when no location has been received yet.
        if (location == null) {
            notifyResult(DataResult.FAIL, lastSeenPos);
            return;
        }
        LiveRoomApi.getNearbyRooms(location.getLongitude(), location.getLatitude(),
                count, lastSeenPos, callback);
    }

    @Override
    public boolean refresh() {
        NearbyLocationManager.getInstance().requestLocation(this, false);
        // Returns true before any location or page has arrived; results come only through the
        // callback.
        return true;
    }

    @Override
    public void onLocation(LocationResult location) {
        this.location = location;
        if (this.location != null) {
            super.refresh();
        } else {
            notifyResult(DataResult.FAIL, "");
        }
    }

    @Override
    public void onResult(int result, String beauty) {
        // Any result here is reported as a failure with an empty cursor.
        notifyResult(DataResult.FAIL, "");
    }

    public boolean hasLocation() {
        return this.location != null;
    }

    public boolean hasLocationPermission(Activity activity) {
        return LocationHelper.isLocationEnabled(activity);
    }

    @Override
    protected void onRefresh() {}
}
