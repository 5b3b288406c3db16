/*
 * Creates the provider for a way number and arms a timeout for it. Way 1 is cells, 2 network, 3
 * GPS and 4 remote. requestWithCallback replaces the previous provider and callback, records the
 * way, and posts timeoutTask only when start returns true. When the task runs, it sends message 9
 * with the recorded way. The main-looper handler then stops the provider and calls
 * onLocationTimeout.
 */
package com.cs.glive.common.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cs.glive.common.location.celllocation.CellLocationListener;

public class LocationRequester {
    private LocationProvider provider;
    private Context context;

    private LocationWayCallback callback;

    private int locationWay;
    private String locale = "en_US";

    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                provider.stop();
                callback.onLocationTimeout((Integer) msg.obj);
            }
        }
    };

    private Runnable timeoutTask = new Runnable() {
        public void run() {
            Message msg1 = new Message();
            msg1.what = 9;
            // The way is read when the task runs, so it is the one from the latest request.
            msg1.obj = locationWay;
            timeoutHandler.sendMessage(msg1);
            timeoutHandler.removeCallbacks(this);
        }
    };

    public LocationRequester(Context context, String locale) {
        this.context = context;
        this.locationWay = 0;
        this.locale = locale;
    }

    public boolean requestWithCallback(int prevLocationWay, int curLocationWay, int timeout, LocationWayCallback callback) {
        boolean started = false;
        this.callback = callback;
        locationWay = curLocationWay;

        // An unknown way leaves started false, so no timeout is posted, and the previous provider
        // stays in place.
        switch (curLocationWay) {
            case 1:
                provider = new CellLocationListener(context, this);
                // A start that fails calls the callback before it returns. That can start the next
                // way, with its own timeout, before this method continues.
                started = provider.start(prevLocationWay, this.callback);
                break;

            case 2:
                provider = new NetworkLocationProvider(context, this);
                started = provider.start(prevLocationWay, this.callback);
                break;

            case 3:
                provider = new GpsLocationProvider(context, this);
                started = provider.start(prevLocationWay, this.callback);
                break;

            case 4:
                provider = new RemoteLocationProvider(context, this);
                started = provider.start(prevLocationWay, this.callback);
                break;

            default:
                break;
        }
        if (started) {
            // For example, a timeout of 15 posts the task after 15000 ms.
            timeoutHandler.postDelayed(timeoutTask, timeout * 1000);
        }

        return started;
    }

    public void cancelTimeout() {
        // One task object is reused, so this removes whatever timeout is pending, whichever way
        // posted it.
        timeoutHandler.removeCallbacks(timeoutTask);
    }

}
