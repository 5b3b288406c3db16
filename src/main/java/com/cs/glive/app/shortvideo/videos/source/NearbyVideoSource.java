/*
 * Supplies the nearby feed: each page request first asks NearbyLocationManager for a location, and
 * only once one arrives does it load the page through ShortVideoApi.loadNearby, with the response
 * going back to the base class callback that was passed in.
 */
package com.cs.glive.app.shortvideo.videos.source;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.network.DataResult;

public class NearbyVideoSource extends VideoDataSource {

    @Override
    public void requestPage(final long cursor, final int count, final ShortVideoCallback callback) {
        NearbyLocationManager.getInstance().requestLocation(new NearbyLocationManager.LocationRequestCallback() {
            @Override
            public void onLocation(LocationResult location) {
                ShortVideoApi.loadNearby(cursor, count, callback);
            }

            @Override
            public void onResult(int code, String message) {
                // If no location is obtained, no page is requested; NO_DATA is reported with
                // cursor 0, which the list view handles as a first-page result.
                notifyResult(DataResult.NO_DATA, 0);
            }
        }, false);
    }

    @Override
    public boolean supportsRelated() {
        return false;
    }

    @Override
    public boolean isLocationBased() {
        return true;
    }

}
