/*
 * Gets one fix from the network location provider for the location chain. start checks the
 * permission and the provider status, registers a listener for every update, and reports progress
 * based on the previous way. The first non-null fix cancels the requester's timeout and is posted
 * to a Handler, which releases the listener and calls onLocationSuccess. A status other than 1
 * cancels the timeout, reports failure 2 or 1, and returns false.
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
import com.cs.glive.utils.LogUtils;

public class NetworkLocationProvider extends LocationProvider {
    private LocationManager locationManager;
    private NetworkListener listener;

    private Handler handler;

    public NetworkLocationProvider(Context _context, LocationRequester requester) {
        super(_context, requester);
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        initHandler();
    }

    private void initHandler() {
        // Created in the constructor without a looper, so it runs on the looper of the thread that
        // builds the provider.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The listener is released before the fix is reported, so updates stop once a
                    // result moves on.
                    releaseListener();
                    Location location = (Location) msg.obj;
                    callback.onLocationSuccess(location);
                }
            }
        };
    }

    @Override
    public void stop() {
        releaseListener();
    }

    private void releaseListener() {
        // Does nothing without a listener, so stop() may run before start() or more than once.
        if (listener == null)
            return;
        locationManager.removeUpdates(listener);
        listener = null;
    }

    @Override
    public boolean start(int prevLocationWay, LocationWayCallback callback) {
        this.callback = callback;
        int status = LocationUtils.getProviderStatus(locationManager, LocationManager.NETWORK_PROVIDER);

        boolean isStart = true;

        if (!LocationHelper.hasLocationPermission(context)) {
            requester.cancelTimeout();
            this.callback.onLocationFailed(1);
        }

        // Only status 1 registers for updates. Status 2 maps to failure reason 2, and any other
        // value maps to reason 1.
        if (status == 1) {
            // An existing listener is reused without being removed first.
            if (listener == null) {
                listener = new NetworkListener();
            }

            // A previous way of 1 reports progress 1 and a previous way of 3 reports progress 4.
            // Any other previous way reports nothing.
            if (prevLocationWay == 1) {
                callback.onLocationProgress(1);
            } else if (prevLocationWay == 3) {
                callback.onLocationProgress(4);
            }

            // A minimum time of 0 and a minimum distance of 0 ask for every update.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
        } else {
            if (status == 2) {
                requester.cancelTimeout();
                callback.onLocationFailed(2);
            } else {
                requester.cancelTimeout();
                callback.onLocationFailed(1);
            }
            // false tells LocationRequester not to schedule the timeout.
            isStart = false;
        }
        return isStart;
    }

    class NetworkListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // The timeout is cancelled before the handler hop, so it does not fire for this
                // way once a fix exists.
                requester.cancelTimeout();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = location;
                handler.sendMessage(msg);
                LogUtils.logDebug("LocationHelper", "onLocationChanged: " + location.toString());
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
