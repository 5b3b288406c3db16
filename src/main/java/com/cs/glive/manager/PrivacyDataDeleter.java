/*
 * Deletes the user's privacy data through the GDPR SDK and, when deletion succeeds, wipes the
 * app's own data. Both entry points keep a weak reference to the calling activity, record whether
 * a full or partial delete was requested, and pass this object as the callback. onDeleteResult
 * switches to the main thread. On success it clears app data through ActivityManager or a shell
 * fallback; on failure it offers a retry dialog that repeats the same kind of delete. A single
 * loading dialog, created once, is shown only for full deletes.
 */
package com.cs.glive.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.bd.gdpr.compat.GdprCompat;
import com.cs.bd.gdpr.core.GdprCore;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.dialog.CustomDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 删除数据管理类
 */

public class PrivacyDataDeleter implements GdprCore.DeleteCallback {
    /**
     * Weak so a pending callback does not keep the activity alive; onDeleteResult skips the retry
     * dialog if the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Remembered so that a retry repeats the same kind of request.
     */
    private boolean isFullDelete;
    /**
     * Created on the first showLoading call with that call's context, then reused afterwards.
     */
    private Dialog loadingDialog;
    private LoadingView loadingView;

    private static class InstanceHolder {
        private static final PrivacyDataDeleter instance = new PrivacyDataDeleter();
    }

    public static PrivacyDataDeleter getInstance() {
        return InstanceHolder.instance;
    }

    public void deletePrivacyDataWithLoading(Activity activity) {
        activityRef = new WeakReference<>(activity);
        isFullDelete = true;
        ToastUtils.showToastRes(R.string.privacy_delete_begin);
        showLoading(activity);
        // Both fields are set before the request is made, so the callback sees them.
        GdprCompat.getInstance().deleteAllData(this);
    }

    public void deletePrivacyData(Activity activity) {
        activityRef = new WeakReference<>(activity);
        isFullDelete = false;
        ToastUtils.showToastRes(R.string.privacy_delete_begin);
        GdprCompat.getInstance().deletePartialData(this);
    }

    @Override
    public void onDeleteResult(final int code, final boolean success) {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Success needs both code 0 and the flag; any other combination takes the retry
                // path.
                if (code == 0 && success) {
                    ToastUtils.showToastRes(R.string.privacy_delete_success);
                    // Uses the application context rather than the activity.
                    clearAppData(LiveApplication.getInstance());
                    hideLoading();
                } else {
                    hideLoading();
                    final Activity activity = activityRef.get();
                    if(activity == null) {
                        return;
                    }
                    // 重试 or 取消
                    final CustomDialog dialog = new CustomDialog(activity);
                    dialog.show();
                    dialog.addTitleAndMessage("", activity.getString(R.string.privacy_delete_fail));
                    dialog.setPositiveButton(activity.getString(R.string.privacy_delete_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A retry replaces activityRef and runs the whole flow again,
                            // including the start toast.
                            if(isFullDelete) {
                                deletePrivacyDataWithLoading(activity);
                            } else {
                                deletePrivacyData(activity);
                            }
                        }
                    });
                    dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void onPrepareClear(Context context) {
    }

    /**
     * 清理APP内的数据，无需跳转Setting处理
     *
     * @param context
     */
    public void clearAppData(Context context) {
        onPrepareClear(context);

        // clearApplicationUserData exists from API 19. If the service is missing or the call
        // returns false, the pm clear command is tried instead, and older versions go straight to
        // that command.
        if (Build.VERSION.SDK_INT >= 19) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean b = am != null && am.clearApplicationUserData();

            if (!b) {
                clearAppDataViaShell(context);
            }
        } else {
            clearAppDataViaShell(context);
        }
    }

    /**
     * 通过 pm clear 命令清除应用数据
     */
    private void clearAppDataViaShell(Context context) {
        String cmd;
        // Runs pm clear on this app's own package; an IOException when starting the process is
        // only logged, and the process result is not checked.
        cmd = "pm clear " + context.getPackageName();
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.LoadingDialog);
            loadingView = new LoadingView(context);
            loadingView.setScaleType(ImageView.ScaleType.CENTER);
            loadingView.setImageResource(R.drawable.live_animation_large);
            loadingDialog.setContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        // Shown in test environments, for a null or non-activity context, or when the activity is
        // still alive; otherwise the dialog stays hidden.
        if (TestServerConfig.testEnv || context == null || !(context instanceof Activity) || SystemHelper
                .isActivityAlive((Activity) context)) {
            loadingDialog.show();
            loadingView.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            try {
                // Any exception while resetting the view or dismissing the dialog is swallowed, so
                // a failure here does not reach the caller.
                loadingView.initPaint();

                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
