/*
 * Stateless helpers called from UI code.
 */
package com.cs.glive.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Small shared helpers: ratios, durations, texts, images.
 */
public class CommonUtils {

    /**
     * value of total, scaled to max: divideByRatio(5, 100, 40) is 2.
     */
    public static int divideByRatio(int max, int total, int value) {
        // Integer arithmetic, multiplying before dividing: 40 * 5 = 200, then 200 / 100 = 2. A
        // total of 0 throws ArithmeticException.
        return value * max / total;
    }

    public static float divideByRatioFloat(float max, int total, float value) {
        // The float version keeps the fraction: 41 of 100 scaled to 5 gives 2.05, and a total of 0
        // gives Infinity or NaN instead of throwing.
        return value * max / total;
    }

    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The three dots are added on top, so the result can be maxLength + 3 characters long.
        return text.substring(0, maxLength) + "...";
    }

    /**
     * Seconds as mm:ss.
     */
    public static String formatDuration(long seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Seconds as HH:mm:ss.
     */
    public static String formatDurationWithHours(long seconds) {
        // 3725 seconds gives "01:02:05"; the hours field widens past two digits from 100 hours on.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds as mm:ss.
     */
    public static String formatMillisDuration(long millis) {
        // Milliseconds are truncated, so 1999 gives "00:01".
        return formatDuration(millis / 1000);
    }

    /**
     * Seconds as mm:ss, or HH:mm:ss from an hour on or when withHours is set.
     */
    public static String formatTimeSpan(long seconds, boolean withHours) {
        // 3599 gives "59:59" and 3600 gives "01:00:00".
        return withHours || seconds >= 3600 ? formatDurationWithHours(seconds) : formatDuration(seconds);
    }

    public static void loadImage(Activity activity, ImageView view, String url, int defaultRes) {
        // A null or empty url shows the default resource directly, without a request.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultRes);
        } else {
            ImageLoader.loadPlaceholderCroppedImage(activity, url, defaultRes, view);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both read as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The file path behind a content or file uri.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A null uri yields null instead of throwing.
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other uris are looked up in the media DATA column, and the first row is used.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed in finally, whether or not a row was found.
            cursor.close();
        }
    }
}
