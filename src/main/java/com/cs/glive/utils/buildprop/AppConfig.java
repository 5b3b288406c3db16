package com.cs.glive.utils.buildprop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * The app's build and device settings: version, channel, language, network and device quirks.
 */
public class AppConfig {

    // Hardware canvases clip paths from Android 4.3 on.
    public static final boolean IS_NEW_SDK = Build.VERSION.SDK_INT >= 18;
    // The build's revision, shown in About.
    public static final String svn = "1";
    // The value a remote setting has when the config service has not sent it.
    public static final String defaultValue = "";
    // When set, a report goes to the caller's callback instead of the report api.
    public static boolean reportByCallback = false;

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getChannel() {
        return ChannelUtils.getChannel();
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Someone signed in before (the quick-login cache holds an account), so a request without a
     * user asks to sign in again.
     */
    public static boolean isReloginRequired(Context context) {
        return !TextUtils.isEmpty(PrefsHelper.getInstance("user_quick_login").getString("user_account_type"));
    }

    public static boolean isMeizu() {
        if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        try {
            return !TextUtils.isEmpty(BuildProperties.getInstance().getProperty("ro.meizu.product.model", null));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Devices whose camera switch needs the renderer built again (Meizu).
     */
    public static boolean needsRendererRebuild() {
        return isMeizu();
    }

    /**
     * Appends a crash report to crash.log in the app's files.
     */
    public static void saveCrashLog(Context context, String tag, String message) {
        try {
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true);
            writer.write(System.currentTimeMillis() + " " + tag + "\n" + message + "\n");
            writer.close();
        } catch (IOException e) {
            LogUtils.logError("AppConfig", "saveCrashLog", e);
        }
    }
}
