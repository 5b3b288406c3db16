/*
 * Gathers device id and type, language, country, network type, channel, model and version fields
 * from EventReporter into one JSONObject. It returns null instead of throwing if any put fails, so
 * callers must handle a null result. A getter that returns null leaves its key out, because put
 * with a null value removes the mapping.
 */
package com.tortetix.transaction.device;

import android.content.Context;

import com.tortetix.http.ServicesLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static JSONObject buildDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("did", EventReporter.getDeviceId(context));
            json.put("dtype", EventReporter.getDeviceType());
            json.put("lang", EventReporter.getLanguage(context));
            json.put("country", EventReporter.getCountry(context));
            json.put("net_type", EventReporter.getNetType(context));
            json.put("channel", EventReporter.getChannel(context));
            json.put("phone_model", EventReporter.getPhoneModel());
            json.put("app_version_number", EventReporter.getAppVersionNumber(context));
            json.put("app_version_name", EventReporter.getAppVersionName(context));
            json.put("system_version_name", EventReporter.getSystemVersionName());
            return json;
        } catch (JSONException e) {
            ServicesLog.e("DeviceBase64", e.toString());
            return null;
        }
    }
}
