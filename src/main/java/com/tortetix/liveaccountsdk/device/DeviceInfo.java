/*
 * Gathers device and app attributes from DeviceUtils into a JSON object, and can serialize it as
 * URL-safe Base64 of its UTF-8 text. encodeDeviceInfo goes through getDeviceJson, which looks up
 * the device id and hands it to buildDeviceJson. Any JSON or encoding failure is logged and yields
 * null.
 */
package com.tortetix.liveaccountsdk.device;

import android.content.Context;

import com.tortetix.http.ServicesLog;
import com.tortetix.http.security.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public static String encodeDeviceInfo(Context context){
        try {
            JSONObject json = getDeviceJson(context);
            // buildDeviceJson returns null when a put fails, so that null is passed on instead of
            // being encoded.
            if(null == json){
                return null;
            }
            String jsonStr = json.toString();

            // An explicit UTF-8 encoding keeps the bytes independent of the platform default
            // charset before Base64 encoding.
            return Base64.encodeBase64URLSafeString(jsonStr.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            ServicesLog.e("DeviceBase64",e.toString());
        }

        return null;
    }

    /**
     * The device id is a parameter, so a caller can supply an id other than the one DeviceUtils
     * would look up.
     */
    public static JSONObject buildDeviceJson(String deviceId, Context context){

        try {
            JSONObject deviceJsonObject = new JSONObject();

            // Key names are fixed strings that whoever decodes this JSON must match exactly.
            deviceJsonObject.put("did",deviceId);
            deviceJsonObject.put("dtype", DeviceUtils.getDeviceType());
            deviceJsonObject.put("lang", DeviceUtils.getLanguage(context));
            deviceJsonObject.put("country", DeviceUtils.getCountry(context));
            deviceJsonObject.put("net_type", DeviceUtils.getNetType(context));
            deviceJsonObject.put("channel", DeviceUtils.getChannel(context));

            deviceJsonObject.put("phone_model", DeviceUtils.getPhoneModel());
            deviceJsonObject.put("app_version_number", DeviceUtils.getAppVersionNumber(context));
            deviceJsonObject.put("app_version_name" , DeviceUtils.getAppVersionName(context));
            deviceJsonObject.put("system_version_name" , DeviceUtils.getSystemVersionName());

            return deviceJsonObject;
        } catch (JSONException e) {
            ServicesLog.e("DeviceBase64", e.toString());
        }

        return null;
    }

    public static JSONObject getDeviceJson(Context context) {
        String deviceId = DeviceUtils.getDeviceId(context);
        return buildDeviceJson(deviceId, context);
    }

}
