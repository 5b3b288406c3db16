/*
 * A WebView that hosts the app's H5 pages and bridges them to native code. Page scripts call
 * actionFromJs through the "GOLive" object with an action name and a JSON string. Queries such as
 * user id, token, device or user info are answered directly. Balance, task-list and reward
 * requests go to the API classes with this view as the callback, and their results are pushed back
 * by sendActionToJs, which calls the page's actionToJs function. The client set up in initWebView
 * records page starts and finishes so the back key can jump relative to a recorded history index,
 * and a destroyed flag stops bridge traffic once destroy has run.
 */
package com.cs.glive.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.ActivityRequests;
import com.cs.glive.api.CoinApi;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.act.template.ActTemplateTaskBean;
import com.cs.glive.app.act.template.ActTemplateTaskGroup;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.app.share.bean.ShareBean;
import com.cs.glive.app.share.dialog.ShareDialogFragment;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.StaticVideoLoader;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveWebView extends WebView implements ActivityRequests.TaskRewardCallback,
        ActivityRequests.TaskListCallback, CoinApi.BalanceCallback {

    private static final String TAG = "LiveWebView";

    /**
     * URL of the most recent page start; shouldOverrideUrlLoading compares incoming URLs against
     * it so the same URL is reloaded explicitly.
     */
    private String loadingUrl;
    /**
     * Optional listener told of page start, finish and load errors; when null, nobody is told.
     */
    private WebViewClientProxy webViewClientProxy;

    public void setWebViewClientProxy(WebViewClientProxy webViewClientProxy) {
        this.webViewClientProxy = webViewClientProxy;
    }

    /**
     * Set when a page start comes more than 1000 ms after the previous one; the next page finish
     * consumes it and records historyIndex, so a quick chain of starts records the index only
     * once.
     */
    private AtomicBoolean historyPending = new AtomicBoolean(false);
    /**
     * Back/forward list index captured at the first page finish after an armed start; onKeyDown
     * uses it to work out how far back to jump.
     */
    private int historyIndex;
    /**
     * Wall-clock time of the last page start in milliseconds, used for the 1000 ms spacing test.
     */
    private long lastPageStartTime;

    /**
     * Becomes true in destroy; after that the bridge entry point, sendActionToJs and the
     * orientation handler return early.
     */
    private boolean destroyed = false;

    /**
     * Exposed by getLock so outside code can coordinate with this view; inside the class it is
     * held only while setRequestedOrientation checks destroyed and applies the orientation.
     */
    private Lock lock = new ReentrantLock();

    public Lock getLock() {
        return lock;
    }

    public LiveWebView(Context context) {
        this(context, null);
    }

    public LiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public LiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * Base listener with empty hooks; callers override only the ones they need and register it
     * with setWebViewClientProxy. Each hook is called after the base client and the logging have
     * run.
     */
    public static class WebViewClientProxy {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        public void onPageFinished(WebView view, String url) {

        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

    /**
     * Receiver for page requests that the host screen must handle; when null, those requests are
     * ignored.
     */
    private ActionCallback actionCallback;

    public void setActionFromJSCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Base receiver with empty methods, so a host overrides only the actions it handles.
     */
    public static class ActionCallback {

        public void onUserProfileOpened() {

        }

        public void dismissLoading() {

        }

        public void onOrientationChanged(String orientation) {

        }

        public void closeContainer() {

        }
    }

    private void initWebView() {
        // Remote debugging of page contents is turned on only in the test environment, and only on
        // API 19 or later, where setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= 19 && TestServerConfig.testEnv) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebug(TAG, "shouldOverrideUrlLoading");
                // about:blank is left to the WebView itself by returning false.
                if ("about:blank".equals(url)) {
                    return false;
                }
                // A request for the URL that is already loading is loaded explicitly in this view
                // and reported as handled; other URLs go to the base client's default behaviour.
                if (loadingUrl != null && loadingUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.logDebug(TAG, "onPageStarted", url);
                if (webViewClientProxy != null) {
                    webViewClientProxy.onPageStarted(view, url, favicon);
                }
                // This runs on every start because shouldOverrideUrlLoading compares each incoming
                // URL with this value.
                loadingUrl = url;

                long now = System.currentTimeMillis();
                // Only a start more than one second after the previous start arms historyPending.
                // For example, starts at 10000 and 10400 ms arm it once, and a later start at
                // 12000 ms arms it again.
                if (now - lastPageStartTime > 1000) {
                    historyPending.set(true);
                }
                lastPageStartTime = now;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.logDebug(TAG, "onPageFinished", url);
                if (webViewClientProxy != null) {
                    webViewClientProxy.onPageFinished(view, url);
                }
                // getAndSet clears the flag, so only the first finish after an armed start
                // overwrites historyIndex.
                if (historyPending.getAndSet(false)) {
                    WebBackForwardList history = copyBackForwardList();
                    if (history != null) {
                        historyIndex = history.getCurrentIndex();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.logDebug(TAG, "onReceivedError", failingUrl);
                if (webViewClientProxy != null) {
                    webViewClientProxy.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Downloads are not handled inside the WebView; the URL is passed to whichever activity
        // handles ACTION_VIEW for it.
        setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getContext() != null) {
                    getContext().startActivity(intent);
                }
            }
        });
        WebSettings webSettings = getSettings();
        // 允许文件访问
        webSettings.setAllowFileAccess(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        // 不保存表单数据
        webSettings.setSaveFormData(false);
        // js可用
        webSettings.setJavaScriptEnabled(true);
        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        // 支持DomStorage
        webSettings.setDomStorageEnabled(true);
        // 支持database
        webSettings.setDatabaseEnabled(true);
        // 设置数据库路径
        String dbPath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        // 支持Geolocation
        webSettings.setGeolocationEnabled(true);
        // 设置数据库路径
        webSettings.setGeolocationDatabasePath(dbPath);

        // Registers this view under the name "GOLive"; only methods marked @JavascriptInterface,
        // here actionFromJs, can be called from page scripts.
        addJavascriptInterface(this, "GOLive");
    }

    @Override
    public void destroy() {
        // The destroyed flag is set after the WebView is torn down, so later bridge calls and
        // results from pending API callbacks are dropped.
        super.destroy();
        destroyed = true;
        LogUtils.logDebug(TAG, "release");
    }

    /**
     * One-shot switch set by the page through NEED_INTERCEPT_KEY_EVENT; the next back press clears
     * it and is forwarded to the page instead of navigating.
     */
    private boolean keyInterceptEnabled;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.logDebug(TAG, "KEYCODE_BACK");
            // The flag is cleared before forwarding, so the page must ask again to intercept the
            // next back press. If building the JSON fails, the press falls through to history
            // navigation.
            if (keyInterceptEnabled) {
                keyInterceptEnabled = false;
                try {
                    JSONObject js = new JSONObject();
                    js.put("keyCode", "KEYCODE_BACK");
                    sendActionToJs("DELIVERY_KEY_EVENT", js.toString());
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With more than two entries the view jumps relative to historyIndex. For example,
            // historyIndex 2 and current index 4 give an offset of 2 - 4 - 1 = -3, landing on
            // entry 1. With two or fewer entries it goes back one step if it can; otherwise the
            // base handling runs.
            WebBackForwardList h = copyBackForwardList();

            if (h.getSize() > 2) {
                int offset = historyIndex - h.getCurrentIndex() - 1;
                goBackOrForward(offset);
                return true;
            } else if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single entry point for page scripts, which runs on the WebView's JavaScript bridge thread
     * rather than the UI thread, so screen changes are posted to the main thread. The param string
     * is parsed to a JSON object; an empty or malformed string leaves it null, and the handlers
     * that need it check for null. Only the user id, access token, device info, user info, login
     * info and video header actions set a result; every other action, including unknown ones,
     * returns null.
     */
    @JavascriptInterface
    public String actionFromJs(String action, String param) {
        if (destroyed) return null;
        LogUtils.logDebug(TAG, action, "actionFromJs", param);
        JSONObject paramJson = null;
        if (!TextUtils.isEmpty(param)) {
            try {
                paramJson = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String result = null;
        switch (action) {
            case "GO_USER_PROFILE":
                goUserProfile(paramJson);
                break;
            case "GET_USER_ID":
                result = UserProfile.getInstance().getUserId();
                break;
            case "NEED_INTERCEPT_KEY_EVENT":
                enableKeyIntercept(paramJson);
                break;
            case "CANCEL_INTERCEPT_KEY_EVENT":
                disableKeyIntercept(paramJson);
                break;
            case "STATISTICS":
                statistics(paramJson);
                break;
            case "GET_ACCESS_TOKEN":
                result = getAccessToken();
                break;
            case "CLOSE_WEBVIEW_CONTAINER":
                closeContainer();
                break;
            case "GET_DEVICE_INFO":
                result = DeviceInfo.encodeDeviceInfo(getContext());
                break;
            case "GET_USER_INFO":
                result = getUserInfo();
                break;
            // GET_BALANCE, DELIVERY_TASK_INFO and GET_TASK_REWARD answer later through the API
            // callbacks below, reusing the same action name in sendActionToJs.
            case "GET_BALANCE":
                getBalance(paramJson);
                break;
            case "DELIVERY_TASK_INFO":
                deliveryTaskInfo(paramJson);
                break;
            case "GET_TASK_REWARD":
                getTaskReward(paramJson);
                break;
            case "GET_LOGIN_INFO":
                result = getLoginInfo();
                break;
            case "DISMISS_LOADING":
                dismissLoading();
                break;
            case "SET_REQUESTED_ORIENTATION":
                setRequestedOrientation(paramJson);
                break;
            case "GO_RELOGIN":
                goRelogin();
                break;
            case "GO_RECHARGE":
                goRecharge();
                break;
            case "GET_VIDEO_REQUEST_PHEAD":
                // Returns the device info JSON built by SystemHelper as a string, or null when
                // none is built.
                JSONObject headDeviceInfo = SystemHelper.buildDeviceInfo();
                if (headDeviceInfo != null) {
                    result = headDeviceInfo.toString();
                }
                break;
            case "GO_VIDEO_PLAY":
                playVideo(paramJson);
                break;
            case "GO_SHARE":
                share(paramJson);
                break;
            case "GO_LIVING_ROOM":
                enterLivingRoom(paramJson);
                break;
        }
        LogUtils.logDebug(TAG, action, "RESULT", result);
        return result;
    }

    /**
     * Pushes a result to the page by loading a javascript: URL that calls actionToJs with two
     * single-quoted strings. For example, GET_TASK_REWARD with {"task_id":"7"} becomes
     * javascript:actionToJs('GET_TASK_REWARD','{"task_id":"7"}'). The action is inserted
     * unchanged; every caller here passes a fixed name.
     */
    private void sendActionToJs(String action, String param) {
        if (destroyed) return;
        // Escape the parameter so it cannot break out of the JS string literal
        String escapedParam = escapeJsString(param);
        LogUtils.logDebug(TAG, "javascript:actionToJs('" + action + "','" + escapedParam + "')");
        loadUrl("javascript:actionToJs('" + action + "','" + escapedParam + "')");
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of each
     * quote is not doubled again. For example, a'b\ becomes a\'b\\. A null input returns null.
     */
    private static String escapeJsString(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * video_info holds a nested JSON string that Gson turns into ShortVideoInfo. The player is
     * started on the main thread, and only when the context is an Activity.
     */
    private void playVideo(JSONObject paramJson) {
        if (paramJson != null) {
            String jsonInfo = paramJson.optString("video_info");
            final String videoTopic = paramJson.optString("video_topic");
            final ShortVideoInfo videoInfo = GsonUtils.fromJson(jsonInfo, ShortVideoInfo.class);
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null || !(getContext() instanceof Activity)) {
                        return;
                    }
                    ShortVideoPlayActivity.start((Activity) getContext(), videoInfo, "24", videoTopic, new StaticVideoLoader(videoInfo, null), true);
                }
            });
        }
    }

    /**
     * Missing keys become empty strings through optString. The share dialog needs an Activity's
     * fragment manager, so any other context does nothing.
     */
    private void share(JSONObject paramJson) {
        if (paramJson != null) {
            final String shareUrl = paramJson.optString("share_url");
            final String descriptionText = paramJson.optString("description_text");
            final String imageUrl = paramJson.optString("image_url");
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null || !(getContext() instanceof Activity)) {
                        return;
                    }
                    ShareBean shareBean = new ShareBean(descriptionText, shareUrl, imageUrl);
                    ShareDialogFragment.showShareDialog(((Activity) getContext()).getFragmentManager(), shareBean);
                }
            });
        }
    }

    /**
     * Only room_id is used to open the player; unlike the other launchers, this one accepts any
     * non-null Context.
     */
    private void enterLivingRoom(JSONObject json) {
        if (json != null) {
            final String roomId = json.optString("room_id");
            json.optString("frontcover");
            LiveApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    LivePlayerActivity.launch(getContext(), null, roomId, "24", false);
                }
            });
        }
    }

    /**
     * Runs directly on the bridge thread and is not posted. The callback hears every orientation
     * string, but only "landscape" and "portrait" change the activity; other values leave it
     * unchanged.
     */
    private void setRequestedOrientation(JSONObject json) {
        if (json == null) {
            return;
        }
        String orientation = json.optString("orientation");
        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }
        lock.lock();
        try {
            if (destroyed) {
                return;
            }
            if (actionCallback != null) {
                actionCallback.onOrientationChanged(orientation);
            }
            if ("landscape".equals(orientation)) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("portrait".equals(orientation)) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } finally {
            lock.unlock();
        }
    }

    private void dismissLoading() {
        if (actionCallback != null) {
            actionCallback.dismissLoading();
        }
    }

    /**
     * Wraps the auth token as {"access_token": ...}; JSONObject.put with a null value removes the
     * key, so a missing token yields {}.
     */
    private String getLoginInfo() {
        JSONObject js = new JSONObject();
        try {
            js.put("access_token", NetworkManager.getInstance().getAuthToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Starts a claim for task_id. The outcome arrives in onRewardClaimed or onRewardClaimFailed,
     * and both report to the page through sendTaskReward.
     */
    private void getTaskReward(JSONObject json) {
        if (json != null) {
            String taskId = json.optString("task_id");
            ActivityRequests.claimTaskReward(taskId, this);
        }
    }

    /**
     * Sends {"task_id", "error_code"} under GET_TASK_REWARD; on success, the error_code slot
     * carries the message given to onRewardClaimed.
     */
    private void sendTaskReward(String taskId, String errorCode) {
        JSONObject js = new JSONObject();
        try {
            js.put("task_id", taskId);
            js.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendActionToJs("GET_TASK_REWARD", js.toString());
    }

    /**
     * Activity whose task groups sendTaskInfo reports; set by DELIVERY_TASK_INFO and kept across
     * calls.
     */
    private String activityId;

    /**
     * A null param keeps the previous activityId. A param without activity_id sets it to an empty
     * string, which makes sendTaskInfo send nothing. The task list is requested in both cases.
     */
    private void deliveryTaskInfo(JSONObject json) {
        if (json != null) {
            activityId = json.optString("activity_id");
        }
        ActivityRequests.getTaskList(this);
    }

    /**
     * Can also be called from outside; with no activity id or no groups it sends nothing. For
     * groups that accumulate live watch time, each task's progress is overwritten with the cached
     * count under intKey, defaulting to 0. Tasks with a gift id get that gift's image URL when the
     * gift list knows it.
     */
    public void sendTaskInfo() {
        if (TextUtils.isEmpty(activityId)) return;
        List<ActTemplateTaskGroup> taskGroups = ActTaskManager.getInstance().getTaskGroup(activityId);
        if (taskGroups == null) return;
        for (ActTemplateTaskGroup group : taskGroups) {
            if (group == null) continue;
            List<ActTemplateTaskBean> tasks = group.getTaskDetails();
            for (ActTemplateTaskBean task : tasks) {
                if (group.isLivingWatchAccumulateTime()) {
                    String key = ActTaskManager.getInstance().intKey(activityId, task.getTaskId());
                    int time = ActTaskManager.getInstance().getTaskCache().getIntWithDefault(key, 0);
                    task.setProgress(time);
                }
                ActTemplateTaskBean.AttachInfo attachInfo = task.getAttachInfo();
                if (attachInfo != null) {
                    String giftId = attachInfo.getGiftId();
                    if (!TextUtils.isEmpty(giftId)) {
                        GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(giftId);
                        if (giftInfo != null) {
                            attachInfo.setGiftImgUrl(giftInfo.getImgUrl());
                        }
                    }
                }
            }
        }
        // The updated beans are serialized as they stand, so the progress and gift images set
        // above appear in {"task_arr": [...]}.
        JsonArray jsonArray = GsonUtils.toJsonArray(taskGroups);
        JsonObject js = new JsonObject();
        js.add("task_arr", jsonArray);
        sendActionToJs("DELIVERY_TASK_INFO", js.toString());
    }

    /**
     * A null param sends no request, and a missing vcoin_type is sent as an empty string. The
     * balance comes back in onBalanceLoaded.
     */
    private void getBalance(JSONObject json) {
        if (json != null) {
            String vcoinType = json.optString("vcoin_type", "");
            CoinApi.getBalance(vcoinType, this);
        }
    }

    /**
     * gender is guarded because getType would fail on null; other values go straight in, and
     * JSONObject drops any key whose object value is null.
     */
    private String getUserInfo() {
        JSONObject js = new JSONObject();
        try {
            js.put("userId", UserProfile.getInstance().getUserId());
            js.put("name", UserProfile.getInstance().getNickname());
            js.put("headpic", UserProfile.getInstance().getAvatarUrl());
            Gender gender = UserProfile.getInstance().getGender();
            if (gender != null) {
                js.put("gender", gender.getType());
            }
            js.put("level", UserProfile.getInstance().getLevel());
            js.put("anchorLevel", UserProfile.getInstance().getAnchorLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Only the back key can be intercepted; any other keyCode leaves the flag unchanged, and
     * disableKeyIntercept follows the same rule.
     */
    private void enableKeyIntercept(JSONObject json) {
        if (json != null && "KEYCODE_BACK".equals(json.optString("keyCode"))) {
            keyInterceptEnabled = true;
        }
    }

    private void disableKeyIntercept(JSONObject json) {
        if (json != null && "KEYCODE_BACK".equals(json.optString("keyCode"))) {
            keyInterceptEnabled = false;
        }
    }

    /**
     * Needs a non-empty userId and an Activity context. The profile is opened on the UI thread,
     * and the host is told afterwards.
     */
    private void goUserProfile(JSONObject json) {
        if (json == null) {
            return;
        }
        final String userId = json.optString("userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProfileActivity.startWithSource(activity, userId, "24");
                        if (actionCallback != null) {
                            actionCallback.onUserProfileOpened();
                        }
                    }
                });
            }
        }
    }

    /**
     * The forced logout runs on the main thread, skipped if there is no context.
     */
    private void goRelogin() {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                LoginManager.forceLogout(getContext(), null);
            }
        });
    }

    /**
     * Opens the coin screen on the main thread, and only from an Activity context.
     */
    private void goRecharge() {
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null || !(getContext() instanceof Activity)) {
                    return;
                }
                MyCoinsActivity.start((Activity) getContext(), 99, 3, "13");
            }
        });
    }

    /**
     * Events without opCode are dropped; every other field defaults to an empty string when
     * absent.
     */
    private void statistics(JSONObject json) {
        if (json == null) return;
        String opCode = json.optString("opCode");
        if (TextUtils.isEmpty(opCode)) return;
        EventTracker.AnalyticsEvent analyticsEvent = new EventTracker.AnalyticsEvent(opCode);
        String object = json.optString("object");
        String entrance = json.optString("entrance");
        String relation = json.optString("relation");
        String tab = json.optString("tab");
        String position = json.optString("position");
        String remark = json.optString("remark");
        analyticsEvent.setObject(object).setEntrance(entrance).setRelation(relation).setTab(tab).setPosition(position).setRemark(remark);
        EventTracker.getInstance().track(analyticsEvent);
    }

    /**
     * Returns the bare token, unlike GET_LOGIN_INFO, which wraps it in JSON.
     */
    private String getAccessToken() {
        return NetworkManager.getInstance().getAuthToken();
    }

    private void closeContainer() {
        if (actionCallback != null) {
            actionCallback.closeContainer();
        }
    }

    /**
     * Only hosts implementing LiveViewHost are asked to refresh their tasks; other contexts are
     * skipped.
     */
    private void refreshRewards() {
        if (getContext() == null || !(getContext() instanceof LiveViewHost)) {
            return;
        }
        LiveViewHost hostActivity = (LiveViewHost) getContext();
        hostActivity.getPresenter().refreshTasks();
    }

    /**
     * Copies each key and value into a flat JSON object and sends it under GET_BALANCE; a null map
     * sends nothing.
     */
    @Override
    public void onBalanceLoaded(Map<String, Long> balance) {
        if (balance != null) {
            JSONObject js = new JSONObject();
            try {
                Set<Map.Entry<String, Long>> set = balance.entrySet();
                for (Map.Entry<String, Long> entry : set) {
                    js.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendActionToJs("GET_BALANCE", js.toString());
        }
    }

    /**
     * The groups are stored in ActTaskManager first because sendTaskInfo reads them from there;
     * the host is refreshed last.
     */
    @Override
    public void onTaskListLoaded(HashMap<String, List<ActTemplateTaskGroup>> data) {
        ActTaskManager.getInstance().setTaskGroups(data);
        sendTaskInfo();
        refreshRewards();
    }

    @Override
    public void onTaskListFailed(int errorCode) {

    }

    /**
     * Marks the cached task as REWARDED when it is found, reports the claim to the page, then asks
     * the host to refresh.
     */
    @Override
    public void onRewardClaimed(String taskId, String errorMsg) {
        ActTemplateTaskBean task = ActTaskManager.getInstance().findTask(taskId);
        if (task != null) {
            task.setStatus("REWARDED");
        }
        sendTaskReward(taskId, errorMsg);
        refreshRewards();
    }

    /**
     * A failed claim only informs the page; the task status and the host are left as they are.
     */
    @Override
    public void onRewardClaimFailed(String taskId, String errorCode) {
        sendTaskReward(taskId, errorCode);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }
}
