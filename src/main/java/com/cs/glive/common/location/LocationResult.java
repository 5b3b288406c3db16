/*
 * Holds either a fix with its geocoded Address or a remote IpLocation, and answers coordinates and
 * locality from whichever is present. The Location and the Address take priority over the remote
 * result. With neither source, the getters return 0.0 and null.
 */
package com.cs.glive.common.location;

import android.location.Address;
import android.location.Location;

import com.cs.glive.common.analytics.IpLocation;

public class LocationResult {
    private Address address;
    private Location location;

    private IpLocation remoteResult;

    public LocationResult(Address addr, Location location) {
        this.address = addr;
        this.location = location;
    }

    public LocationResult(IpLocation result) {
        remoteResult = result;
    }

    public double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        } else if (remoteResult != null) {
            return remoteResult.getLon();
        }
        return 0.0;
    }

    public double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        } else if (remoteResult != null) {
            return remoteResult.getLat();
        }
        return 0.0;
    }

    public String getLocality() {
        if (address != null) {
            return address.getLocality();
        } else if (remoteResult != null) {
            return remoteResult.getCity();
        }
        return null;
    }
}
