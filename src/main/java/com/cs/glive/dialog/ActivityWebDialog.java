/*
 * Shows a web page full-screen inside a dialog fragment. showWebDialog appends "lang" and
 * "screenOrientation" query parameters to the URL and puts the url, activity id and web type into
 * the arguments bundle; setupViews reads them back, wires the web view's error and script
 * callbacks, and starts the load. A runnable delayed by 500 ms shows the loading view only if the
 * page has not yet reported ready through the script's dismissLoading action, which sets
 * pageLoaded. onDismiss notifies the host presenter for entrance pages, cancels the pending
 * runnable, destroys the web view under its lock and can restore the requested orientation.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.UrlQuery;
import com.cs.glive.view.LiveWebView;
import com.cs.glive.view.LoadingView;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Lock;

public class ActivityWebDialog extends BaseDialogFragment {
    /**
     * Tag passed to show(); callers of dismissByTag use it to find this dialog again.
     */
    public static final String TAG = "r";

    private LiveWebView webView;
    private ViewGroup loadingLayout;
    private LoadingView loadingView;

    /**
     * Set by hideLoading and cleared by loadUrl; showLoading checks it, so a delayed runnable that
     * fires after the page reported ready changes nothing.
     */
    private boolean pageLoaded;

    private String url;
    /**
     * Captured from isValidState() in onCreateDialog; onDismiss uses it to choose between
     * landscape and portrait when it restores orientation.
     */
    private boolean landscape;
    private Activity activity;
    /**
     * Raised when the page's script reports an orientation change, or through the setter;
     * onDismiss touches the activity's orientation only when this is true.
     */
    private boolean needsOrientationReset;
    private String activityId;
    private String webType;

    /**
     * Holds only the delayed loading runnable, which onDismiss removes with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    public static void showWebDialog(FragmentManager fm, String url) {
        showWebDialog(fm, url, null, null);
    }

    /**
     * A null or empty url returns without showing anything. If encoding the parameters fails, the
     * exception is printed and the url is used unchanged.
     */
    public static void showWebDialog(FragmentManager fm, String url, String activityId, String webType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ActivityWebDialog webDialog = new ActivityWebDialog();
        Bundle param = new Bundle();
        try {
            url = UrlQuery.parse(url)
                    .putParam("lang", DeviceInfo.getLanguage2(LiveApplication.getInstance().getApplicationContext()))
                    .putParam("screenOrientation", isValidState() ? "landscape" : "portrait")
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.putString("url", url);
        param.putString("activity_id", activityId);
        param.putString("web_type", webType);
        webDialog.setArguments(param);
        webDialog.show(fm, TAG);
    }

    /**
     * Dismisses only an added ActivityWebDialog under that tag whose activityId equals specId; a
     * null or empty specId never dismisses anything, so dialogs opened without an activity id
     * cannot be closed this way.
     */
    public static void dismissByTag(FragmentManager fm, String tag, String specId) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof ActivityWebDialog) {
            if (fragment.isAdded() && !TextUtils.isEmpty(specId)) {
                ActivityWebDialog webDialog = (ActivityWebDialog) fragment;
                if (specId.equals(webDialog.activityId)) {
                    webDialog.dismiss();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        landscape = isValidState();
        return createDialog(R.layout.dialog_act_template, new DialogConfig()
                .setTheme(isValidState() ?
                        R.style.ActTemplateDialog_landscape :
                        R.style.ActTemplateDialog)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 19 and later the web view uses a software layer while paused and goes back to a
        // hardware layer in onResume.
        if (Build.VERSION.SDK_INT >= 19 && webView != null) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 19 && webView != null) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void setupViews() {
        activity = getActivity();
        // Reads the arguments that showWebDialog stored; an instance created without an arguments
        // bundle would throw a NullPointerException here.
        url = getArguments().getString("url");
        activityId = getArguments().getString("activity_id");
        webType = getArguments().getString("web_type");

        // Entrance pages tell the host presenter they opened; onDismiss sends the matching closed
        // call for the same web type.
        if ("WEB_TYPE_ACT_ENTRANCE".equals(webType)) {
            if (activity != null && activity instanceof LiveViewHost) {
                ((LiveViewHost) activity).getPresenter().onActEntranceOpened();
            }
        }

        webView = (LiveWebView) findView(R.id.webview);
        loadingLayout = (ViewGroup) findView(R.id.loading_lay);
        loadingView = (LoadingView) findView(R.id.loading_image);

        // Any load error closes the dialog and shows a network error toast.
        webView.setWebViewClientProxy(new LiveWebView.WebViewClientProxy() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismiss();
                ToastUtils.showToastRes(R.string.network_error);
            }
        });

        // Actions from the page's script: close the dialog, mark the page loaded, close on profile
        // open only when isValidState() is true, and flag an orientation reset for dismissal.
        webView.setActionFromJSCallback(new LiveWebView.ActionCallback() {
            @Override
            public void closeContainer() {
                dismiss();
            }

            @Override
            public void dismissLoading() {
                hideLoading();
            }

            @Override
            public void onUserProfileOpened() {
                if (isValidState()) {
                    dismiss();
                }
            }

            @Override
            public void onOrientationChanged(String orientation) {
                needsOrientationReset = true;
            }
        });

        // Colour 0 is fully transparent, so the dialog theme shows behind the page until it draws.
        webView.setBackgroundColor(0);


        /**
         * Show the loading view only if the page is not loaded within 500 ms.
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        }, 500);

        // Loading starts only after both callbacks are attached, so early errors and script
        // actions reach them.
        webView.loadUrl(url);
    }

    private void showLoading() {
        if (!pageLoaded) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }

    /**
     * isShown is true only when the layout and all its ancestors are visible; otherwise only the
     * flag is set.
     */
    public void hideLoading() {
        pageLoaded = true;

        if (loadingLayout.isShown()) {
            loadingLayout.setVisibility(View.GONE);
            loadingView.initPaint();
        }
    }

    /**
     * Does nothing once onDismiss has set webView to null.
     */
    public void refreshWebView() {
        if (webView != null) {
            webView.sendTaskInfo();
        }
    }

    public void setNeedsOrientationReset(boolean needsOrientationReset) {
        this.needsOrientationReset = needsOrientationReset;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Clearing pageLoaded before showLoading makes the loading view appear at once, with no 500 ms
     * delay; the call is ignored before setupViews or after dismissal because webView is null
     * then.
     */
    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            pageLoaded = false;
            showLoading();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.logDebug("LiveWebView", "onDismiss");

        hideLoading();

        if ("WEB_TYPE_ACT_ENTRANCE".equals(webType)) {
            if (activity != null && activity instanceof LiveViewHost) {
                ((LiveViewHost) activity).getPresenter().onActEntranceClosed();
            }
        }

        // Drops the pending loading runnable so it cannot touch views after dismissal.
        handler.removeCallbacksAndMessages(null);

        if (webView != null) {
            // When getLock returns null the web view is neither destroyed nor released, and no
            // orientation is restored.
            Lock lock = webView.getLock();
            if (lock != null) {
                lock.lock();
                try {
                    webView.removeAllViews();
                    webView.destroy();
                    // Nulling the field turns later refreshWebView and loadUrl calls into no-ops.
                    webView = null;
                    LogUtils.logDebug("LiveWebView", "setRequestedOrientation",
                            landscape, needsOrientationReset, " mActivity != null", activity != null);
                    // Restore the orientation the dialog was opened in
                    if (needsOrientationReset && activity != null) {
                        activity.setRequestedOrientation(landscape ?
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
