/*
 * Answers questions about the device, the app and its activities, and hands intents to the home
 * screen, settings, other apps and the mail app. Most hand-offs go through startSafely, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an activity and logs, rather than throws, when no
 * app takes the intent. buildDeviceInfo gathers the request header from the application instance,
 * so it needs no caller context. fixInputMethodManagerLeak reads private InputMethodManager fields
 * by reflection and clears those whose view belongs to the given context.
 */
package com.cs.glive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.cs.glive.LiveApplication;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questions to the system and hand-offs to other apps.
 */
public class SystemHelper {

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists from API 17; older systems are judged by isFinishing alone,
        // so there a destroyed but unfinished activity counts as alive.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name, not null, when the app's own package is not found.
            return "";
        }
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 marks an unknown version when the package lookup fails.
            return 0;
        }
    }

    public static void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces any earlier flags; NEW_TASK lets a non-activity context start the home
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppSettings(Context context) {
        // The "package:<name>" uri picks this app's page among the application details screens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startSafely(context, intent);
    }

    public static void openLocationSettings(Context context) {
        startSafely(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openUri(Context context, String url) {
        startSafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Flags 0 asks only for the basic package info; a successful lookup is the whole test.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startSafely(context, intent);
        }
    }

    /**
     * Hands a mail to the mail app: the addresses, subject and body; flags go on the intent.
     */
    public static void sendEmail(Context context, String[] to, String subject, String content, int flags) {
        // SENDTO with a bare mailto: uri leaves only mail apps to handle it; the addresses travel
        // in EXTRA_EMAIL instead of the uri.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.addFlags(flags);
        startSafely(context, intent);
    }

    /**
     * The device and app description that requests carry as "phead".
     */
    public static JSONObject buildDeviceInfo() {
        // The application instance serves as the context, so the header can be built from
        // anywhere.
        Context context = LiveApplication.getInstance();
        JSONObject phead = new JSONObject();
        try {
            phead.put("pkgname", context.getPackageName());
            phead.put("cversion", getVersionCode(context));
            phead.put("cversionname", getVersionName(context));
            phead.put("channel", ChannelUtils.getChannel());
            // Language and country come from the default locale, which can differ from the locale
            // in the resources' configuration.
            phead.put("lang", Locale.getDefault().getLanguage());
            phead.put("local", Locale.getDefault().getCountry());
            phead.put("sdk", Build.VERSION.SDK_INT);
            phead.put("model", Build.MODEL);
            phead.put("brand", Build.BRAND);
            phead.put("net", DeviceInfo.getNetworkType2(context));
        } catch (JSONException e) {
            // Any JSONException discards the whole header; callers get null, never a partial
            // object.
            return null;
        }
        return phead;
    }

    /**
     * Clears the InputMethodManager's views that still point at a closing activity.
     */
    public static void fixInputMethodManagerLeak(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        // These private fields hold views the manager last served; a name missing on a system
        // version throws and is skipped by the catch below.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(manager);
                if (view instanceof android.view.View) {
                    Context owner = ((android.view.View) view).getContext();
                    // A view's context can be a ContextWrapper around the activity, so the
                    // base-context chain is unwrapped until it reaches context or something that
                    // is not a wrapper.
                    while (owner instanceof ContextWrapper && owner != context) {
                        owner = ((ContextWrapper) owner).getBaseContext();
                    }
                    // Only references owned by the given context are nulled; views of other
                    // windows are left in place.
                    if (owner == context) {
                        field.set(manager, null);
                    }
                }
            } catch (Throwable ignored) {
                // not on this system version
            }
        }
    }

    private static void startSafely(Context context, Intent intent) {
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("SystemHelper", "no app for", intent, e);
        }
    }
}
