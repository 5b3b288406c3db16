/*
 * Gets one GPS fix for the location chain. start checks the permission and the GPS provider
 * status, registers a listener for every update, and reports progress based on the previous way.
 * The first non-null fix cancels the requester's timeout and is passed through a Handler, which
 * removes the listener and then calls onLocationSuccess. A provider status other than 1 cancels
 * the timeout, reports failure 2 or 1, and makes start return false, so LocationRequester posts no
 * timeout for this way.
 */
package com.cs.glive.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs.glive.common.constant.LocationUtils;

public class GpsLocationProvider extends LocationProvider {
    private LocationManager locationManager;
    private GpsListener gpsListener;
    /**
     * The Handler is built without a looper, so it runs on the looper of the thread that creates
     * the provider. Message 1 carries the fix.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The listener is removed before the result goes up the chain, so no more updates
                // are requested once a fix is reported.
                stopUpdates();
                Location location = (Location) msg.obj;
                callback.onLocationSuccess(location);
            }

        }
    };

    public GpsLocationProvider(Context _context, LocationRequester requester) {
        super(_context, requester);
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Stops location fixes for Gps Location Provider
     */
    private void stopUpdates() {
        // Does nothing when no listener is registered, so stop() may run before start() or more
        // than once.
        if (gpsListener == null)
            return;
        locationManager.removeUpdates(gpsListener);
        gpsListener = null;
    }

    @Override
    public boolean start(int prevLocationWay, LocationWayCallback callback) {
        this.callback = callback;
        boolean isStart = true;

        if (!LocationHelper.hasLocationPermission(context)) {
            requester.cancelTimeout();
            this.callback.onLocationFailed(1);
        }

        int locationSettingStatus = LocationUtils.getProviderStatus(locationManager,
                LocationManager.GPS_PROVIDER);
        // Only status 1 registers for updates. Status 2 maps to failure reason 2, and every other
        // value maps to reason 1.
        if (locationSettingStatus == 1) {
            if (gpsListener == null) {
                gpsListener = new GpsListener();
            } else {
                // Restarting the same instance drops the earlier registration before registering
                // again.
                locationManager.removeUpdates(gpsListener);
            }
            // A previous way of 1 reports progress 3 and a previous way of 2 reports progress 2.
            // Any other previous way reports nothing.
            if (prevLocationWay == 1) {
                callback.onLocationProgress(3);
            } else if (prevLocationWay == 2) {
                callback.onLocationProgress(2);
            }
            // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
            // produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        } else {
            if (locationSettingStatus == 2) {
                requester.cancelTimeout();
                callback.onLocationFailed(2);
            } else {
                requester.cancelTimeout();
                callback.onLocationFailed(1);
            }
            isStart = false;
        }

        return isStart;
    }

    @Override
    public void stop() {
        stopUpdates();
    }

    class GpsListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // The timeout is cancelled here, before the handler hop, so the requester's
                // timeout does not fire for this way once a fix has arrived.
                requester.cancelTimeout();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = location;
                handler.sendMessage(msg);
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

}
