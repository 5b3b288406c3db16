/*
 * Gives the device values under the names the app's reporters use. Each call passes straight to
 * DeviceUtils except getLanguageCode, which reads the default locale itself. The results therefore
 * follow DeviceUtils' fallbacks, such as a generated device id or an empty version name.
 */
package com.tortetix.liveaccountsdk.device;

import android.content.Context;

import java.util.Locale;

/**
 * The device values as the app's reporters name them; each is DeviceUtils' value.
 */
public class DeviceHelper {

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getLang(Context context) {
        return DeviceUtils.getLanguage(context);
    }

    /** Language and country, as "en_US". */
    public static String getLanguageCode(Context context) {
        // Reads the JVM default locale, not the context's, so a locale with no country gives a
        // trailing underscore, as "en_".
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getCountry(Context context) {
        return DeviceUtils.getCountry(context);
    }

    public static String getNetType(Context context) {
        return DeviceUtils.getNetType(context);
    }

    public static String getPhoneModel() {
        return DeviceUtils.getPhoneModel();
    }

    public static String getAppVersionName(Context context) {
        return DeviceUtils.getAppVersionName(context);
    }

    /**
     * The package's integer versionCode, or 0 when the package info cannot be read.
     */
    public static int getClientVersion(Context context) {
        return DeviceUtils.getAppVersionNumber(context);
    }

    public static String getSystemVersion() {
        return DeviceUtils.getSystemVersionName();
    }
}
