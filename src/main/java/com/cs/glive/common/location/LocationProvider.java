/*
 * Base for one location way. It holds the context, the requester whose timeout the way cancels,
 * and the callback that start stores. start returns whether the way began.
 */
package com.cs.glive.common.location;

import android.content.Context;

public abstract class LocationProvider {
    protected Context context;
    protected LocationWayCallback callback;

    protected LocationRequester requester;

    protected LocationProvider(Context _context, LocationRequester requester) {
        this.context = _context;
        this.requester = requester;
    }

    public abstract boolean start(int prevLocationWay, LocationWayCallback callback);

    /**
     * Stops this location provider and releases its listener
     */
    public abstract void stop();

}
