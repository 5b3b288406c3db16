/*
 * Runs one locating attempt at a time and reports one result to an OnLocationResultListener.
 * startLocating begins at way 2, and requestLocation hands each way to the shared
 * LocationRequester. Failures and timeouts go through nextLocationWay to the next way (2, then 3,
 * then 4). Fixes, remote results and the end of the chain are posted to resultHandler on the main
 * looper. A fix may be reverse-geocoded on a worker thread before the result is built.
 * deliverResult clears the locating flag, informs the listener and sends the coordinates through
 * UserApi.
 */
package com.cs.glive.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.UserApi;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.analytics.IpLocation;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * Location ways fall through cell -> network -> GPS -> remote.
 */
public class LocationHelper {

    /**
     * The LocationHelper constructor
     *
     * @param listener To callback the provided result
     */
    public LocationHelper(OnLocationResultListener listener) {
        // this() creates the requester first, then the listener is stored.
        this();
        callback = listener;
    }

    public LocationHelper() {
        Context context = LiveApplication.getInstance();
        // One requester serves every way of a run. It keeps only the current provider, callback
        // and way number.
        requester = new LocationRequester(context, DeviceInfo.getLanguage2(context));
    }


    /**
     * Requests the fine location permission.
     */
    public static void requestLocationPermission(Activity activity) {
        // Uses request code 1. The answer arrives in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }


    private boolean hasFix = false;
    /**
     * When true, each fix is reverse-geocoded before delivery. When false, it is delivered with an
     * empty locality.
     */
    private boolean geocodingEnabled = true;

    /**
     * Set by startLocating and cleared by deliverResult. While it is set, later startLocating
     * calls return without starting.
     */
    private boolean locating;
    private OnLocationResultListener callback;

    private LocationRequester requester;
    /**
     * Written by the geocoding task and by onRemoteResult. Read when message 10 is handled, and
     * exposed by getLastResult.
     */
    private LocationResult lastResult;

    private static final String TAG = "LocationHelper";

    /**
     * Message codes: 1 and 4 carry a location fix, 10 a resolved result,
     * 2 is a timeout of the remote way, 3 an empty remote result and 5 means no way is left.
     */
    Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    handleResult(5, null);
                    break;
                case 2:
                    handleResult(2, null);
                    break;
                case 3:
                    handleResult(3, null);
                    break;
                case 1:
                case 4:
                    final Location loc = (Location) msg.obj;
                    if (geocodingEnabled) {
                        // Geocoding runs off the main thread. Its result comes back to this
                        // handler as message 10.
                        LiveApplication.postToWorker(new Runnable() {
                            @Override
                            public void run() {
                                Address addr = reverseGeocode(LiveApplication.getInstance(), loc);
                                // lastResult is assigned before message 10 is sent, because
                                // handleResult(10) reads lastResult and not the message object.
                                lastResult = new LocationResult(addr, loc);
                                resultHandler.sendMessage(resultHandler.obtainMessage(10, lastResult));
                            }
                        });
                    } else {
                        handleResult(4, msg.obj);
                    }
                    break;
                case 10:
                    handleResult(10, msg.obj);
                    break;
            }
        }
    };

    /**
     * Returns the first Address from Geocoder, asking for at most one. Returns null when the list
     * is empty or an IOException is thrown.
     */
    private static Address reverseGeocode(Context context, Location loc) {
        Address addr = null;
        Geocoder reverseGeocoder = new Geocoder(context);
        try {
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            LogUtils.logDebug("LocationHelper", "getAddressFromLocation->lat:" + latitude + ", long:" + longitude);
            List<Address> addresses = reverseGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0)
                addr = addresses.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addr;
    }

    /**
     * Handles and delivers the location result
     *
     * @param status The status of result
     */
    private void handleResult(int status, Object obj) {
        // Status 4 counts only when obj is a Location. Its result has an empty locality.
        if (status == 4 && (obj != null)
                && (obj instanceof Location)) {
            Location loc = (Location) obj;
            deliverResult(0, loc.getLatitude(),
                    loc.getLongitude(), "");
        } else if (status == 10 && lastResult != null) {
            deliverResult(0, lastResult.getLatitude(),
                    lastResult.getLongitude(), lastResult.getLocality());
        } else {
            // Every other case gives status -1 with 0.0, 0.0 and "". This covers messages 2, 3 and
            // 5, and status 10 when lastResult is null. For example, a null remote answer becomes
            // message 3 and then this failure.
            deliverResult(-1, 0.0, 0.0, "");
        }
    }

    /**
     * Delivers the result to the given callback
     *
     * @param status         The status of result
     * @param latitude       The latitude of the location
     * @param longitude      The longitude of the location
     * @param streetShortest the locality of the location
     */
    private void deliverResult(int status, double latitude, double longitude,
                               String streetShortest) {

        // a delivered result ends the current locating run
        locating = false;

        // The listener is optional. The values still go to UserApi when it is null.
        if (callback != null) {
            callback.onLocationResult(status, latitude, longitude, streetShortest);
        }
        // Also runs for failures, with zero coordinates and an empty locality.
        UserApi.updateUserInfo(new PaymentProduct.Builder().
                setPricing(latitude, longitude, streetShortest).build(), null);
    }

    /**
     * Starts locating unless a locating run is already in progress.
     */
    public synchronized void startLocating(int timeout) {
        if (locating) {
            LogUtils.logDebug(TAG, "start location, but already");
            return;
        }
        try {
            LogUtils.logDebug(TAG, "start location");
            locating = true;
            // Starts at way 2 with previous way 0. The timeout is in seconds, because
            // LocationRequester multiplies it by 1000.
            requestLocation(0, 2, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a location with the given location way.
     */
    private void requestLocation(final int prevLocationWay, final int curLocationWay, final int timeout) {
        // Each way gets a fresh callback that captures its previous and current way, so
        // nextLocationWay knows where the chain stands.
        requester.requestWithCallback(prevLocationWay, curLocationWay, timeout, new LocationWayCallback() {
            @Override
            public void onLocationTimeout(int locationWay) {
                LogUtils.logDebug(TAG, "onLocationTimeout locationWay: " + locationWay);

                // A timeout of way 4 ends the run with message 2. A timeout of an earlier way
                // moves on as if it had failed with reason 2.
                if (locationWay == 4) {
                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(2);
                    }
                } else {
                    // fall back to the next location way
                    nextLocationWay(prevLocationWay, curLocationWay, 2, timeout);
                }
            }

            @Override
            public void onLocationPending() {
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onLocationSuccess(Location location) {
                LogUtils.logDebug(TAG, "onLocationSuccess " + location.toString());
                Message msg = Message.obtain();
                msg.obj = location;
                // Message 4 sends the fix through the geocoding branch of resultHandler.
                msg.what = 4;
                if (resultHandler != null) {
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onRemoteResult(IpLocation remoteInfo) {

                Message msg = Message.obtain();
                msg.obj = remoteInfo;
                msg.what = 10;

                // Stored before the message is sent, so case 10 finds this remote result in
                // lastResult.
                lastResult = new LocationResult(remoteInfo);

                if (resultHandler != null) {
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onLocationFailed(int reason) {
                LogUtils.logDebug(TAG, "onLocationFailed " + reason);

                // fall back to the next location way
                nextLocationWay(prevLocationWay, curLocationWay, reason, timeout);

            }

            @Override
            public void onLocationProgress(int progress) {

            }
        });
    }

    /**
     * Picks the way after curLocationWay. Reasons 1 and 2 keep prevLocationWay unchanged; any
     * other reason makes the current way the new previous way. Trace: startLocating(15) calls
     * requestLocation(0, 2, 15). Network fails with reason 2, so requestLocation(0, 3, 15) runs.
     * GPS times out, giving nextLocationWay(0, 3, 2, 15), so requestLocation(0, 4, 15) runs. A
     * remote failure with reason 7 then reaches case 4 and sends message 5.
     */
    private void nextLocationWay(int prevLocationWay, int curLocationWay, int reason, int timeout) {
        LogUtils.logDebug(TAG, "startNextLocationWay prevLocationWay " + prevLocationWay
                + " curLocationWay " + curLocationWay + " status " + reason);
        switch (curLocationWay) {
            case 2:
                if (reason == 2 || reason == 1) {
                    requestLocation(prevLocationWay,
                            3, timeout);
                } else {
                    requestLocation(curLocationWay, 3, timeout);
                }
                break;

            case 3:
                if (reason == 2 || reason == 1) {
                    requestLocation(prevLocationWay,
                            4, timeout);
                } else {
                    requestLocation(curLocationWay, 4, timeout);
                }
                break;

            // Way 4 is the last way, so any failure of it ends the run.
            case 4:
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(5);
                }
                break;

            // From way 1, reasons 6 or 7 keep the previous way; other reasons record way 1 as
            // previous.
            case 1:
                if (reason == 6 || reason == 7) {
                    requestLocation(prevLocationWay,
                            2, timeout);
                } else {
                    requestLocation(curLocationWay, 2, timeout);
                }
                break;
        }
    }

    /**
     * judgement if the location service of system is enable
     *
     * @return enable or disable
     */
    public static boolean isLocationEnabled(Activity context) {
        LocationManager locManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        LogUtils.logDebug(TAG, "network " + locManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER) + " gps " + locManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER));
        // True when either the network provider or the GPS provider is enabled.
        return (locManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static boolean hasLocationPermission(Context context) {
        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        LogUtils.logDebug(TAG, "checkLocationPermission: fine: " + fine + " coarse: " + coarse);
        // Both the fine and the coarse permission must be granted.
        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED;
    }


    public interface OnLocationResultListener {
        /**
         * Location result callback
         *
         * @param status       Location Status
         * @param latitude     Latitude of the location
         * @param longitude    Longitude of the location
         * @param address      Locality of the location
         */
        void onLocationResult(int status, double latitude, double longitude,
                              String address);

    }

    public void setCallback(OnLocationResultListener callback) {
        // Replaces the listener for later deliveries, including one for a run already in progress.
        this.callback = callback;
    }

    public LocationResult getLastResult() {
        return lastResult;
    }
}
