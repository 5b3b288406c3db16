package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in: the Crashlytics crash reporter (not served). It keeps the user it is told about and
 * writes it to the log; no report leaves the device.
 */
public class Crashlytics {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d("Crashlytics", "user " + identifier);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.d("Crashlytics", "user name " + name);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal of user " + userIdentifier, throwable);
    }
}
