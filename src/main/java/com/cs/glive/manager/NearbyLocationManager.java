/*
 * Caches the most recent location and hands it to callers, starting LocationHelper with argument
 * 30 when nothing is cached or a refresh is forced. Waiting callers are queued. When the helper
 * reports back, handling moves to the main thread: it records a success or failure event, stores
 * the helper's last result, answers and clears every queued request, and on success also notifies
 * the LocationReceiver list. A single shared instance is created lazily through the holder class.
 */
package com.cs.glive.manager;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.common.stats.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class NearbyLocationManager implements LocationHelper.OnLocationResultListener {

    /**
     * The helper reports back through onLocationResult, because this manager is passed in as its
     * listener.
     */
    private LocationHelper locationProvider = new LocationHelper(this);

    private List<LocationRequestCallback> pendingRequests = new ArrayList<>();

    private List<LocationReceiver> locationListeners = new ArrayList<>();

    private LocationResult lastLocation;

    public static NearbyLocationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final NearbyLocationManager INSTANCE = new NearbyLocationManager();
    }

    private NearbyLocationManager() {
    }

    public LocationResult getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LocationResult lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * With a cached location and no forced refresh, the callback runs at once on the caller's
     * thread. Otherwise it is queued and answered later on the main thread, and each such call
     * starts the helper again.
     */
    public void requestLocation(LocationRequestCallback requestCallback, boolean forceRefresh) {
        if (forceRefresh || lastLocation == null) {
            addPendingRequest(requestCallback);
            locationProvider.startLocating(30);
        } else {
            requestCallback.onLocation(lastLocation);
        }
    }

    private void addPendingRequest(LocationRequestCallback requestCallback) {
        synchronized(pendingRequests) {
            pendingRequests.add(requestCallback);
        }
    }

    public void removePendingRequest(LocationRequestCallback requestCallback) {
        if (pendingRequests != null) {
            pendingRequests.remove(requestCallback);
        }
    }

    /**
     * Success calls onLocation with the cached location and failure calls onResult; the queue is
     * then cleared, so each request is answered once.
     */
    private void notifyPending(boolean succeeded) {
        synchronized(pendingRequests) {
            for (LocationRequestCallback pendingRequest : pendingRequests) {
                if (succeeded) {
                    pendingRequest.onLocation(lastLocation);
                } else {
                    pendingRequest.onResult(0, "");
                }
            }
            pendingRequests.clear();
        }
    }

    private void notifyListeners() {
        for (LocationReceiver receiver : locationListeners) {
            receiver.onLocation(lastLocation);
        }
    }

    @Override
    public void onLocationResult(int result, double latitude, double longitude, String description) {
        dispatchLocationResult(result);
    }

    /**
     * A result of 0 counts as success, but if the helper then has no stored result, waiting
     * callers still get the failure path and the cache is left unchanged.
     */
    private void dispatchLocationResult(final int result) {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (result != 0) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_nearby_location"));
                    notifyPending(false);
                } else {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_nearby_location"));
                    LocationResult lastResult = locationProvider.getLastResult();
                    if (lastResult != null) {
                        setLastLocation(lastResult);
                        notifyPending(true);
                        notifyListeners();
                    } else {
                        notifyPending(false);
                    }
                }
            }
        });
    }

    public interface LocationReceiver {
        void onLocation(LocationResult location);
    }

    public interface LocationRequestCallback {
        void onResult(int errorCode, String message);

        void onLocation(LocationResult location);
    }
}
