/*
 * Base activity that hooks shared concerns into the lifecycle. onCreate registers the activity
 * with AppManager and as a priority NetworkMonitor listener, optionally runs the LoginManager
 * check, reads an FPS-overlay switch in the test environment, and requests any runtime permissions
 * a subclass declares. onDestroy removes that registration and the listener. onStart and onStop
 * track visibility in AppManager and start or stop the FPS overlay. One lazily created
 * LoadingDialogWrapper is shared by showLoading, hideLoadingIfIdle and dismissLoading, which
 * adjust its pending request count. Subclasses change behaviour by overriding getPermissions,
 * shouldShowPermissionDialog, getPermissionTipMessage, getDialogTitle and isLoginRequired.
 */
package com.cs.glive.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cs.glive.AppManager;
import com.cs.glive.R;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.FpsMonitor;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;

public class BaseAppCompatActivity extends AppCompatActivity implements NetworkMonitor.NetworkListener {
    /**
     * Set in onDestroy. isDestroyed reads it only below API 17, where the platform method does not
     * exist.
     */
    private boolean destroyed;
    private LoadingDialogWrapper loadingDialog;

    private TextView fpsTextView;
    /**
     * Stays false unless TestServerConfig.testEnv is set; in that case it comes from the
     * "switch_monitor" preference, which defaults to true.
     */
    private boolean monitorEnabled = false;

    private CustomDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The push happens before super.onCreate and is matched by popActivity in onDestroy.
        AppManager.getInstance().pushActivity(this);
        super.onCreate(savedInstanceState);

        NetworkMonitor.getInstance((Context) this).addPriorityListener(this);

        // Defaults to true. A subclass returns false from isLoginRequired to skip checkAndGoLive.
        if (isLoginRequired()) {
            LoginManager.getInstance().checkAndGoLive(this);
        }

        if (TestServerConfig.testEnv) {
            monitorEnabled = PrefsHelper.getInstance("common").getBooleanWithDefault("switch_monitor", true);
        }

        // Runs on every onCreate, including recreation after a configuration change, so the
        // request repeats each time.
        checkPermission();
    }

    @SuppressLint("CheckResult")
    protected void checkPermission() {
        Log.d("zxc", "checkPermission: ");
        String[] permissions = getPermissions();
        // With the default null from getPermissions, or an empty array, no request is made.
        if (permissions != null && permissions.length > 0) {
            // RxPermissions' request emits true only when every listed permission is granted. The
            // returned subscription is not kept, which the CheckResult suppression allows.
            new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(permissions)
                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                // A denial shows the dialog only when a subclass overrides
                                // shouldShowPermissionDialog, which defaults to false.
                                if (shouldShowPermissionDialog()) {
                                    showPermissionDialog();
                                }
                            }
                        }
                    });
        }
    }

    protected boolean shouldShowPermissionDialog() {
        return false;
    }

    protected String getPermissionTipMessage() {
        return getString(R.string.tip_permission_miss);
    }

    protected String[] getPermissions() {
        return null;
    }

    /**
     * The positive button opens this package's system settings page. Any dismissal, including the
     * negative button or a tap outside, finishes the activity through the dismiss listener.
     */
    private void showPermissionDialog() {
        permissionDialog = new CustomDialog(this);
        permissionDialog.addTitleAndMessage(getDialogTitle(), "");
        permissionDialog.addTitleAndMessage(getString(R.string.live_remind), getPermissionTipMessage());
        permissionDialog.setCanceledOnTouchOutside(true);

        permissionDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        permissionDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    public String getDialogTitle() {
        return "";
    }

    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * The overlay view is created once and added on top of the existing content by addContentView.
     */
    private void ensureFpsView() {
        if (fpsTextView == null) {
            fpsTextView = new TextView(this);
            fpsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
            fpsTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorRed));
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addContentView(fpsTextView, params);
        }
    }

    private void startFpsMonitor() {
        // A new listener is made on each start. Updates are posted to the UI thread before the
        // text view is touched.
        fpsListener = new FpsMonitor.FpsListener() {
            @Override
            public void onFpsUpdate(final int fps, final int avgFps) {
                if (fpsTextView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fpsTextView != null) {
                                fpsTextView.setText("当前fps:" + fps + " 平均fps:" + avgFps);
                            }
                        }
                    });
                }
            }
        };
        FpsMonitor.getInstance().start(fpsListener);
    }

    /**
     * Unregisters the same listener instance that startFpsMonitor registered. The overlay text is
     * cleared but the view stays attached.
     */
    private void stopFpsMonitor() {
        FpsMonitor.getInstance().stop(fpsListener);
        if (fpsTextView != null) {
            fpsTextView.setText("");
        }
    }

    /**
     * Holds the current FPS listener so that stop can unregister the instance that start passed to
     * FpsMonitor.
     */
    private FpsMonitor.FpsListener fpsListener;

    @Override
    protected void onStart() {
        super.onStart();
        AppManager.getInstance().addVisibleActivity(this);

        // onStart can run many times. ensureFpsView creates the overlay only the first time, while
        // each start registers a fresh listener.
        if (monitorEnabled) {
            ensureFpsView();
            startFpsMonitor();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppManager.getInstance().removeVisibleActivity(this);

        if (monitorEnabled) {
            stopFpsMonitor();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;
        // Closes any loading dialog still open when the activity goes away.
        dismissLoading();
        AppManager.getInstance().popActivity(this);
        NetworkMonitor.getInstance((Context) this).removePriorityListener(this);
        SystemHelper.fixInputMethodManagerLeak(this);
    }

    @Override
    public boolean isDestroyed() {
        // On API 17 and later the platform's own flag is used and the destroyed field is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }

        return destroyed;
    }

    public void showLoading(LoadingDialogWrapper.DismissCallback dismissCallback, LoadingDialogWrapper.LoadingType type) {
        // The wrapper is created on first use and then reused. Every call, first or later, passes
        // 1 to adjustRequestCount before show.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogWrapper(this);
            loadingDialog.adjustRequestCount(1);
        } else {
            loadingDialog.adjustRequestCount(1);
        }
        // This overload passes true for both checkPendingCount and cancelable.
        loadingDialog.show(dismissCallback, true, true, type);
    }

    public void showLoading(LoadingDialogWrapper.DismissCallback dismissCallback, LoadingDialogWrapper.LoadingType type,
                            boolean checkPendingCount, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogWrapper(this);
            loadingDialog.adjustRequestCount(1);
        } else {
            loadingDialog.adjustRequestCount(1);
        }
        loadingDialog.show(dismissCallback, checkPendingCount, cancelable, type);
    }

    /**
     * Passes 0 to adjustRequestCount and dismisses whatever the pending count is.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.adjustRequestCount(0);
            loadingDialog.dismiss();
        }
    }

    public void hideLoadingIfIdle() {
        if (loadingDialog != null) {
            // Passes -1 and dismisses only when getPendingCount then returns 0, so the dialog
            // stays up while the count is non-zero.
            loadingDialog.adjustRequestCount(-1);
            if (loadingDialog.getPendingCount() == 0) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Both Wi-Fi and mobile connections refresh the geo-IP info; only a mobile connection also
     * reruns the login check.
     */
    @Override
    public void onWifiConnected() {
        NetworkManager.getInstance().fetchGeoIpInfo();
    }

    @Override
    public void onMobileConnected() {
        NetworkManager.getInstance().fetchGeoIpInfo();
        LoginManager.getInstance().checkAndGoLive(this);
    }

    @Override
    public void onNetworkLost() {
        // A lost connection only shows a toast, and a restored one does nothing.
        ToastUtils.showToastRes(R.string.app_network_error);
    }

    @Override
    public void onNetworkRestored() {
    }
}
