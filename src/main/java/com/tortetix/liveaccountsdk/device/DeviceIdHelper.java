/*
 * Returns the same device id as DeviceUtils.getDeviceId under another class name.
 */
package com.tortetix.liveaccountsdk.device;

import android.content.Context;

public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }
}
