package com.cs.glive.utils.buildprop;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cs.glive.utils.SystemHelper;

/**
 * The device's ids and the app's version, as the about screen lists them.
 */
public class DeviceInfo {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone's IMEI, or "" without the phone-state permission or a phone.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getVersionCode(Context context) {
        return AppConfig.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return SystemHelper.getVersionName(context);
    }
}
