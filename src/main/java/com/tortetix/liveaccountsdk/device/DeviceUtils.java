/*
 * Reads the device and app values reported to the account center from system settings, telephony,
 * connectivity, the package manager and Build. Where the system has no answer, the getters return
 * a fixed value instead of failing: a stored random id, the locale's country, "none", 0 or an
 * empty string. getDeviceId is the only method that writes state, and it writes to the SDK's
 * preferences file.
 */
package com.tortetix.liveaccountsdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The device values that the account center and the app's servers are told (see DeviceInfo).
 */
public class DeviceUtils {

    /** 1: an Android device. */
    public static int getDeviceType() {
        return 1;
    }

    /**
     * ANDROID_ID, or, where the system gives none, a random id made once and kept in the SDK's
     * preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("account_sdk_sp", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // The random id is made on the first call that finds no ANDROID_ID and is read back on
        // later calls, so it stays the same until the app's data is cleared. It is 32 hex
        // characters: the UUID without its four dashes.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** The SIM's country, else the locale's, in upper case ("US"). */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated the same as an empty SIM country.
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with a fixed locale keeps the result independent of the device language,
        // e.g. "us" becomes "US".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /** "wifi", "mobile", or "none" when no network is connected. */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Returns the value the host app set in ChannelConfig; the context plays no part.
     */
    public static String getChannel(Context context) {
        return ChannelConfig.getChannel();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getAppVersionNumber(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null when the package manager does not know this package; the two version getters
     * turn that into 0 or an empty string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
