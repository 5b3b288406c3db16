/*
 * Location provider that is also an Android LocationListener. start stores the callback, reports
 * failure code 5 at once and returns false. onLocationChanged passes each update to that stored
 * callback until stop sets the cancelled flag. start must run before any update arrives, because
 * callback2 is only assigned there.
 */
package com.cs.glive.common.location.celllocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.cs.glive.common.location.LocationProvider;
import com.cs.glive.common.location.LocationRequester;
import com.cs.glive.common.location.LocationWayCallback;

public class CellLocationListener extends LocationProvider implements LocationListener {

    /**
     * Set only by start; onLocationChanged uses it without a null check.
     */
    private LocationWayCallback callback2;

    private boolean cancelled = false;

    public CellLocationListener(Context context, LocationRequester requester) {
        super(context, requester);
    }

    @Override
    public void stop() {
        // Once set, later updates are ignored; nothing in this class clears it again.
        cancelled = true;
    }

    @Override
    public boolean start(int type, LocationWayCallback callback) {
        callback2 = callback;
        // reports failure right away, no cell positioning is started here
        callback2.onLocationFailed(5);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!cancelled) {
            // The requester's timeout is cleared before the callback runs, whether or not the
            // update carries a location.
            requester.cancelTimeout();
            if (location != null) {
                callback2.onLocationSuccess(location);
            } else {
                // A null location is reported with the same failure code 5 that start uses.
                callback2.onLocationFailed(5);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
