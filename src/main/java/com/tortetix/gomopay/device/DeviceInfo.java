package com.tortetix.gomopay.device;

import android.util.Base64;

import com.tortetix.gomopay.GomoPayApi;

import org.json.JSONObject;

/** The device facts sent with each pay request, built by the transaction SDK's DeviceInfo. */
public class DeviceInfo {
    public static JSONObject getDeviceJson() {
        JSONObject json = com.tortetix.transaction.device.DeviceInfo.buildDeviceInfo(GomoPayApi.getAppContext());
        return json == null ? new JSONObject() : json;
    }

    /** The same facts as one URL-safe Base64 text, for a query parameter. */
    public static String getDeviceInfo() {
        return Base64.encodeToString(getDeviceJson().toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
