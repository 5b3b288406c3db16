/*
 * Fetches a location through NetworkManager when NetworkMonitor reports a connection. Otherwise it
 * cancels the timeout, reports failure 2 and returns false. A RemoteCallback holds the provider
 * weakly. It turns the fetch outcome into onRemoteResult, into onLocationPending for a null
 * result, or into onLocationFailed(7), and cancels the timeout each time. A successful outcome is
 * posted to the main thread; a failure is reported on whatever thread NetworkManager calls
 * onFailure on.
 */
package com.cs.glive.common.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.analytics.IpLocation;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkMonitor;

import java.lang.ref.WeakReference;

public class RemoteLocationProvider extends LocationProvider {
    private Handler handler;
    private RemoteCallback listener;

    public RemoteLocationProvider(Context _context, LocationRequester requester) {
        super(_context, requester);
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    releaseListener();
                    Location remoteInfo = (Location) msg.obj;
                    callback.onLocationSuccess(remoteInfo);
                }
            }
        };
    }

    @Override
    public void stop() {
        releaseListener();
    }

    private void releaseListener() {
        // Only drops the reference; nothing is unregistered from NetworkManager.
        if (listener == null)
            return;
        listener = null;
    }

    @Override
    public boolean start(int prevLocationWay, LocationWayCallback callback) {
        this.callback = callback;
        boolean isStart = true;
        if (NetworkMonitor.getInstance(context).isNetworkAvailable()) {
            if (listener == null) {
                listener = new RemoteCallback(this);
            }
            // A previous way of 1 reports progress 8, 3 reports 9, and 7 reports 7. Other values
            // report nothing.
            if (prevLocationWay == 1) {
                callback.onLocationProgress(8);
            } else if (prevLocationWay == 3) {
                callback.onLocationProgress(9);
            } else if (prevLocationWay == 7) {
                callback.onLocationProgress(7);
            }
            NetworkManager.getInstance().fetchGeoInfoWithCallback(listener);
        } else {
            requester.cancelTimeout();
            callback.onLocationFailed(2);
            isStart = false;
        }

        return isStart;
    }

    static class RemoteCallback implements NetworkManager.InfoCallback {
        /**
         * A weak reference, so the callback does not keep the provider alive. Once the provider is
         * collected, outcomes are ignored.
         */
        WeakReference<RemoteLocationProvider> provider;

        public RemoteCallback(RemoteLocationProvider provider) {
            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void onSuccess(final IpLocation info) {
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    RemoteLocationProvider p = provider.get();
                    if (p != null) {
                        // A null answer becomes onLocationPending, which LocationHelper delivers
                        // as a failed result.
                        if (info != null) {
                            p.callback.onRemoteResult(info);
                        } else {
                            p.callback.onLocationPending();
                        }
                        // The timeout is cancelled after the callback, on the main thread.
                        p.requester.cancelTimeout();
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            RemoteLocationProvider p = provider.get();
            if (p != null) {
                p.requester.cancelTimeout();
                // In LocationHelper, any failure of way 4 ends the run with no way left.
                p.callback.onLocationFailed(7);
            }
        }
    }
}
