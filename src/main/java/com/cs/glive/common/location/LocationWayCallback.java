/*
 * The events a location way reports back: a fix, a remote result, an empty remote answer, a
 * timeout for a way number, a failure reason, or a progress code.
 */
package com.cs.glive.common.location;

import android.location.Location;

import com.cs.glive.common.analytics.IpLocation;

public interface LocationWayCallback {

    void onLocationTimeout(int locationWay);

    void onLocationPending();

    void onLocationSuccess(Location location);

    void onRemoteResult(IpLocation remoteResult);

    void onLocationFailed(int reason);

    void onLocationProgress(int progress);
}
