/*
 * Parcelable holder for one ssid string; writeToParcel and the private Parcel constructor write
 * and read that single field in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.cs.glive.common.location.celllocation;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInfo implements Parcelable {
    String ssid;

    public WifiInfo() {
    }

    private WifiInfo(Parcel in) {
        ssid = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
    }

    public static final Creator<WifiInfo> CREATOR = new Creator<WifiInfo>() {
        @Override
        public WifiInfo createFromParcel(Parcel in) {
            return new WifiInfo(in);
        }

        @Override
        public WifiInfo[] newArray(int size) {
            return new WifiInfo[size];
        }
    };
}
