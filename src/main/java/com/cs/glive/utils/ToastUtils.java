/*
 * Shows a short toast with the application context; a call from a background thread posts itself
 * to the main thread and runs again there, and the aliases below all end in showToast.
 */
package com.cs.glive.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cs.glive.LiveApplication;

/**
 * Short toasts from any thread; an empty text shows nothing.
 */
public class ToastUtils {

    public static void showToast(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        // The application context keeps the toast independent of any activity's lifetime.
        Toast.makeText(LiveApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId) {
        showToast(LiveApplication.getInstance().getString(resId));
    }

    public static void show(int resId) {
        showToastRes(resId);
    }

    public static void showText(CharSequence text) {
        showToast(text);
    }
}
