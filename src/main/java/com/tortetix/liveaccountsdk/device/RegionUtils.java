package com.tortetix.liveaccountsdk.device;

import android.content.Context;

public class RegionUtils {

    /** The user's region: the device's country code ("US"). */
    public static String getRegion(Context context) {
        return DeviceUtils.getCountry(context);
    }
}
