package com.cs.glive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the app's page in the store app, or on the web when there is none.
 */
public class MarketUtils {

    private static final String MARKET_URI = "market://details?id=";
    private static final String WEB_URI = "https://play.google.com/store/apps/details?id=";

    public static void openMarket(Context context) {
        open(context, context.getPackageName(), null);
    }

    public static void openStore(Activity activity) {
        open(activity, activity.getPackageName(), null);
    }

    /**
     * The store page of packageName, or webUrl when no store app takes it.
     */
    public static void openStore(Activity activity, String packageName, String webUrl) {
        open(activity, packageName, webUrl);
    }

    private static void open(Context context, String packageName, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(TextUtils.isEmpty(webUrl) ? WEB_URI + packageName : webUrl));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("MarketUtils", "no store", e);
        }
    }
}
