/*
 * Reads the device and app facts that go with transaction requests from settings, the resource
 * configuration, telephony, connectivity, the manifest's meta-data and Build, and records events
 * through TransactionLog. The methods are static and keep no state. When the system has nothing,
 * the getters return a fixed value such as an empty string, "NONE" or 0. Unlike DeviceUtils in the
 * account SDK, the device id has no generated fallback and the network names are upper case.
 */
package com.tortetix.transaction.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tortetix.transaction.util.TransactionLog;

import java.util.Locale;

/** The device facts that go with each transaction request, and the SDK's record of events. */
public class EventReporter {

    /**
     * A record is only a log line, so it appears only while TransactionLog is enabled.
     */
    public static void storeRecord(String memo) {
        TransactionLog.log("record: " + memo);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string; nothing is generated or stored.
        return id == null ? "" : id;
    }

    /** 1 stands for an Android phone. */
    public static int getDeviceType() {
        return 1;
    }

    public static String getLanguage(Context context) {
        // Takes the language of the resources' configuration, which can differ from the JVM
        // default locale that DeviceUtils uses.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The SIM's country, else the locale's. */
    public static String getCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language, e.g. "de" becomes
        // "DE".
        return country.toUpperCase(Locale.US);
    }

    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Every connected network that is not Wi-Fi counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** The "CHANNEL" meta-data of the application, or an empty string. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is accepted and turned into text, so a channel declared as the
            // number 1001 comes back as "1001".
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getAppVersionNumber(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null when the package is not found; the version getters map that to 0 or an empty
     * string.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
