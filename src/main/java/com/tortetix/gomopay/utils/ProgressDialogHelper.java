/*
 * Keeps at most one shared progress dialog in static state and shows or hides it. The show methods
 * pick a color and message, then create or reuse the dialog directly, so they belong on the UI
 * thread; dismissProgress may be called from any thread because it posts the dismissal to a
 * main-looper handler, then clears the field so the next show builds a fresh dialog.
 */
package com.tortetix.gomopay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gomopay.R;
import com.tortetix.gomopay.dialog.ProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressDialogHelper {

    public static final int primaryColor = Color.parseColor("#009688");
    public static final int errorColor = Color.parseColor("#FFF12937");

    private static ProgressDialog progressDialog;
    private static WeakReference<Activity> activityRef;
    private static Handler handler;

    public static void dismissProgress() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        // Any exception from dismiss is ignored and the field is still cleared.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    progressDialog = null;
                }
            }
        });
    }

    private static void showProgress(final Activity activity, final boolean canceledOnTouchOutside, final int color, final String message) {
        if (activity == null) return;

        activityRef = new WeakReference<>(activity);
        Activity currentActivity = activityRef.get();
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }

        // An existing dialog is reused as is, so its color and activity stay those it was created
        // with until dismissProgress clears it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(currentActivity, color);
        }

        // A dialog that is already showing is left unchanged, including its message.
        if (progressDialog.isShowing() || currentActivity.isFinishing()) return;

        progressDialog.show();
        // Set after show; an empty message falls back to the SDK's default string resource.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(activity.getResources().getString(R.string.gomo_progress_dialog_message));
        }
        // The canceledOnTouchOutside argument is what reaches setCancelable.
        progressDialog.setCancelable(canceledOnTouchOutside);
    }

    private static void showProgress(final Activity activity, final boolean canceledOnTouchOutside, final int color) {
        showProgress(activity, canceledOnTouchOutside, color, "");
    }

    //显示进度条
    public static void showProgress(final Activity activity, final boolean canceledOnTouchOutside) {
        showProgress(activity, canceledOnTouchOutside, primaryColor);
    }

    public static void showProgress(final Activity activity, final boolean canceledOnTouchOutside, final String message) {
        showProgress(activity, canceledOnTouchOutside, primaryColor, message);
    }

    //以错误颜色显示进度条
    public static void showErrorProgress(final Activity activity, final boolean canceledOnTouchOutside) {
        // Error-colored variant, used by PayHttpApi around its network calls.
        showProgress(activity, canceledOnTouchOutside, errorColor);
    }
}
