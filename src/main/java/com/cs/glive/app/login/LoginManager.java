/*
 * Holds the signed-in user's id, auth token, IM signature and profile in one process-wide object,
 * saves them to preferences, and drives the IM login. loginWithActivity fetches a new signature
 * when the cached one is missing or expired and then calls login. login queues callbacks so that
 * overlapping calls share one IM attempt, and every queued callback is told when that attempt
 * ends. After a successful IM login, the push token, a changed user id or a new app version is
 * reported to the server, and tryPostLoginCleanup then starts the app-wide managers once per
 * login. checkAndGoLive restores state from preferences when memory is empty and falls back to
 * forceLogout when that restore fails.
 */
package com.cs.glive.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cs.glive.AppManager;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.LoginApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.barrage.BarrageTypeManager;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.FirebaseTopicManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.manager.StickerManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.FileUtils;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.StackTraceHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.tortetix.firebasesdk.PushTokenHelper;
import com.tortetix.liveaccountsdk.AccountType;
import com.tencent.TIMCallBack;
import com.tencent.TIMUser;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class LoginManager {
    private String userId;
    private String userToken;
    private String userSig;
    /**
     * Compared against a millisecond timestamp in isSigValidAt, which falls back to
     * System.currentTimeMillis; 0 means no known expiry and is always treated as expired.
     */
    private long userSigExpire;
    private String nick;
    private String openId;
    private String avatar;
    private String account;
    private String accountCountry;
    private AccountType accountType;
    /**
     * Stack trace taken by clearLoginData and added to the report when checkAndGoLive cannot
     * restore login data, so that report shows where the data was wiped.
     */
    private String clearCacheStamp;

    /**
     * Id of the most recent IM login that was started; used only to report a second login call for
     * a different id while the first is still running.
     */
    private String lastLoginId;
    /**
     * Set before each user-info update is sent and appended to the failure report of that update.
     */
    private String debugInfo;

    /**
     * True while no IM login is in flight: login sets it false and both IM callbacks set it back,
     * so calls made in between only queue their callback.
     */
    private boolean imNotLoggingIn = true;
    /**
     * Created on first use and reused by every later loginWithActivity call.
     */
    private NetworkManager.ErrorCallback sigCallback;
    private LoginCallback imLoginCallback;

    /**
     * Holds weak references so a queued callback does not keep its owner alive; each IM success or
     * failure drains the whole queue.
     */
    private Queue<WeakReference<LoginCallback>> pendingCallbacks = new LinkedList<>();
    /**
     * Written only by markLoginStartTime and only while still 0, so it keeps the time of the first
     * login in the process.
     */
    private long loginStartTime;
    /**
     * Reset to false by login and set true at the end of clearAllCaches, so the post-login startup
     * runs at most once per login.
     */
    private boolean cleared;
    private UserApi.UserUpdateCallback deviceInfoCallback;

    private LoginManager() {
        init();
    }

    /**
     * Holder class: the JVM initializes it on the first getInstance call, which gives lazy
     * creation without explicit locking.
     */
    private static class SingletonHolder {
        private static LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init() {
        LiveApplication.initSdks(LiveApplication.getInstance());
    }

    /**
     * Asks NetworkManager to fetch server time only when syncServerTime reports 0, which
     * isSigExpired also treats as having no server time.
     */
    public void refreshSigIfMissing() {
        long timestamp = NetworkManager.getInstance().syncServerTime();
        if (timestamp == 0) {
            NetworkManager.getInstance().fetchServerTime(null);
        }
    }

    public long getLoginStartTime() {
        return loginStartTime;
    }

    private void markLoginStartTime() {
        if (loginStartTime == 0) {
            loginStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 登录IM服务器。登录进行中再次调用时只把回调加入队列，登录结束后统一通知。
     */
    public void login(final String userId, final String userSig, final LoginCallback callback) {
        // The callback is queued before the in-flight check, so a caller arriving during a running
        // attempt is still notified by that attempt.
        addLoginCallback(callback);
        if (!imNotLoggingIn) {
            if (!userId.equals(lastLoginId)) {
                FirehoseReporter.reportLoginMsg(1, String.format("IM回调前，调用了IM登录, lastId: %1s, id: %2s", lastLoginId, userId));
            }
            return;
        }
        imNotLoggingIn = false;
        lastLoginId = userId;
        markLoginStartTime();
        // NetworkManager receives the id and token before the IM call, so API requests made by the
        // IM callbacks carry them.
        NetworkManager.getInstance().setUserId(userId);
        NetworkManager.getInstance().setAuthToken(userToken);

        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(11488));
        user.setAppIdAt3rd(String.valueOf(AppConstants.appId));
        user.setIdentifier(userId);
        // Re-arms tryPostLoginCleanup for this login.
        cleared = false;

        // Captured now because the callbacks run later on another stack; the failure report uses
        // it to show who started this login.
        final String stack = StackTraceHelper.formatStackTrace(10);
        ImManager.login2(AppConstants.appId, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // The flag is cleared first so that a queued callback reacting to the failure can
                // start a new login.
                imNotLoggingIn = true;
                FirehoseReporter.reportLoginMsg(1, "IM服务器的登录失败,错误码:" + i + "，错误信息:" + s + "，stack:" + stack);
                ChannelUtils.log("E", "LoginManager", "IMLoginFail:" + i + " ,msg:" + s, null);

                // Dropping the signature makes the next loginWithActivity see isSigExpired as true
                // and fetch a new one instead of reusing this one.
                LoginManager.this.userSig = null;
                LoginManager.this.userSigExpire = 0;

                // Only three codes get extra handling: 70009 wipes stored login data and shows the
                // token-expired toast, 6012 shows a server-error toast, and 6013 reinitializes the
                // IM SDK. Every code then fails the queued callbacks.
                switch (i) {
                    case 70009:
                        clearLoginData();
                        ErrorHandler.showToast(R.string.error_token_expired);
                        break;
                    case 6012:
                        ErrorHandler.showToast(R.string.error_server);
                        break;
                    case 6013:
                        ImManager.init2(LiveApplication.getInstance(), true);
                        break;
                }

                runPendingFailCallbacks(i, s);
            }

            @Override
            public void onSuccess() {
                ChannelUtils.log("I", "LoginManager", "IMLoginSucc", null);
                imNotLoggingIn = true;
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_regi_login")
                    .setValue("2")
                    .setVersion("android_" + Build.VERSION.RELEASE)
                    .setUserId(userId));

                // Callbacks are notified before the device-info update is sent, so callers do not
                // wait on that server round trip.
                runPendingSuccessCallbacks();

                final String versionCode = AppConfig.getVersionCode(LiveApplication.getInstance());
                // Both outcomes end in tryPostLoginCleanup, so startup runs whether the update
                // succeeds or fails. Only success records the version code, which causes another
                // upload on the next login after a failure.
                deviceInfoCallback = new UserApi.UserUpdateCallback() {
                    @Override
                    public void onError5(int errorCode, String errorMsg) {
                        FirehoseReporter.reportLoginMsg(1, "IM服务器的登录成功后没有正确的更新用户设备信息，错误码:" + errorCode + "，错误信息:" +
                                errorMsg + ",具体信息:" + debugInfo);
                        ChannelUtils.log("E", "LoginManager", "put-device-fail", null);
                        tryPostLoginCleanup();
                    }

                    @Override
                    public void onUpdated(PaymentProduct info) {
                        PrefsHelper.getInstance("common").putString("last_save_device_version", versionCode);
                        tryPostLoginCleanup();
                    }
                };
                // When checkAndSyncAccountInfo has already sent an update, its callback finishes
                // the startup. Otherwise device info is uploaded only when the saved version
                // differs. For example, saved "120" and current "121" sends an update, while equal
                // values go straight to cleanup.
                if (!checkAndSyncAccountInfo(userId, deviceInfoCallback)) {
                    String currentVersion = LiveApplication.getLastSavedDeviceVersion();
                    if (!currentVersion.equals(versionCode)) {
                        // 上传设备信息
                        debugInfo = "currentVersion:" + currentVersion + " versionCode:" + versionCode;
                        UserApi.updateUserInfo(new PaymentProduct.Builder().build(), deviceInfoCallback);
                    } else {
                        tryPostLoginCleanup();
                    }
                }
                // The returned instance is discarded; the call exists for the effect of
                // getInstance on first access.
                ChatRoomManager.getInstance();
            }
        });
    }

    // 推送token或用户id与本地缓存不一致时上报服务器，已发出上报则返回true
    private boolean checkAndSyncAccountInfo(String userId, UserApi.UserUpdateCallback callback) {
        String fireBaseToken = PushTokenHelper.getPushToken();
        if (!TextUtils.isEmpty(fireBaseToken)) {
            String cacheFireBaseToken = PrefsHelper.getInstance("user_info").getString("firebase_token");
            if (!fireBaseToken.equals(cacheFireBaseToken)) {
                this.debugInfo = "fireBaseToken:" + fireBaseToken + ",cacheToken" + cacheFireBaseToken;
                UserApi.updateUserInfo(new PaymentProduct.Builder().setName(fireBaseToken).build(), callback);
                return true;
            } else {
                String storedId = getStoredUserId();
                if (!TextUtils.isEmpty(storedId) && !userId.equals(storedId)) {
                    this.debugInfo = "id:" + userId + ",cacheId:" + storedId + ",mLastLoginUserId" + this.userId;
                    FirebaseTopicManager.getInstance().resetTopics();
                    PrefsHelper.getInstance("user_data1").putString("user_id", userId);
                    UserApi.updateUserInfo(new PaymentProduct.Builder().setName(fireBaseToken).build(), callback);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public entry for the post-login startup; calls after the first do nothing until login resets
     * cleared.
     */
    public void tryPostLoginCleanup() {
        if (!cleared) {
            clearAllCaches();
        }
    }

    /**
     * Rechecks live-room status, clears the play room, syncs the account type, and starts config,
     * privilege, barrage, sticker, task, item, language, gift and word-filter loading. cleared is
     * set only after every step has run, so an exception midway leaves it false and a later call
     * repeats the whole sequence.
     */
    private void clearAllCaches() {
        LiveHelper.getInstance().reCheckRoomStatus();
        LiveHelper.getInstance().reCheckNetworkRoomStatus();
        LiveHelper.getInstance().clearPlayRoom();
        AccountConnectManager.getInstance().syncAccountType();
        LiveApi.fetchMiscConfig();
        PrivilegeManager.getInstance().requestAll();
        BarrageTypeManager.getInstance().register();
        StickerManager.getInstance().loadStickers();
        ActTaskManager.getInstance().register();
        ItemCacheManager.getInstance().register();
        MultiLanguageManager.getInstance().loadLanguage();
        GiftListManager.getInstance().registerListener();
        LiveRoomApi.fetchUnionLiveConfig();
        SensitiveWordFilter.getInstance();
        cleared = true;
    }

    /**
     * A failure is only reported and logged, and success does nothing; no field here is changed by
     * a logout.
     */
    public void imLogout() {
        ImManager.logout2(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                FirehoseReporter.reportLoginMsg(1, "IM服务器的【登出】失败了，错误码:" + i + "，错误信息:" + s);
                ChannelUtils.log("E", "LoginManager", "imLogout-onError:" + i + ",s:" + s, null);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Shows nothing itself: each outcome dismisses the loading dialog that checkAndGoLive shows,
     * and the activity is held weakly so a finished screen can be collected.
     */
    public void loginWithActivity(Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        if (imLoginCallback == null) {
            imLoginCallback = new LoginCallback() {
                @Override
                public void onSuccess() {
                    if (activityRef.get() != null) {
                        showLoading(activityRef.get(), false);
                    }
                }

                @Override
                public void onFailure(int errCode, String errStr) {
                    ToastUtils.showToastRes(R.string.error_imlogin_fail);
                    if (activityRef.get() != null) {
                        showLoading(activityRef.get(), false);
                    }
                }
            };
        }
        // Read before the expiry check but used only in the branch where the signature is still
        // valid.
        String sig = getUserSig();
        if (isSigExpired()) {
            if (sigCallback == null) {
                sigCallback = new NetworkManager.ErrorCallback() {
                    @Override
                    public void onComplete() {
                        // Stores the signature under keys suffixed with the user id, matching what
                        // loadQuickLoginCache reads. It uses whatever userSig and userSigExpire
                        // hold when the fetch completes.
                        PrefsHelper.getInstance("user_data1").getEditor()
                            .putString("user_sig" + userId, userSig)
                            .putLong("user_sig_time" + userId, userSigExpire)
                            .apply();
                        // The IM login uses the id held by NetworkManager rather than this
                        // object's userId field.
                        login(NetworkManager.getInstance().getUserId(), userSig, imLoginCallback);
                    }

                    @Override
                    public void onError(int errCode, String errStr) {
                        ToastUtils.showToastRes(R.string.error_imlogin_fail);
                        if (activityRef.get() != null) {
                            showLoading(activityRef.get(), false);
                        }
                    }
                };
            }
            LoginApi.fetchUserSign(sigCallback);
        } else {
            login(NetworkManager.getInstance().getUserId(), sig, imLoginCallback);
        }
    }

    /**
     * Synchronized so two screens cannot restore and re-login at the same time.
     */
    public synchronized void checkAndGoLive(Activity activity) {
        if (!LiveHelper.isPrivacyPolicyAgreed()) {
            forceLogout(activity, "flag_privacy_policy");
            return;
        }
        // The missing check looks at NetworkManager's values, but whether a restore is needed is
        // decided on this object's own fields.
        if (getInstance().isLoginInfoMissing()) {
            ChannelUtils.log("I", "LoginManager", "check_GoLive, Id=" + TextUtils.isEmpty(NetworkManager.getInstance().getUserId()) + ", Token=" +
                    TextUtils.isEmpty(NetworkManager.getInstance().getAuthToken()) + ", accountType=" + (accountType == null), null);
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken) || accountType == null) {
                // Reloads from preferences; the second check below decides whether that was
                // enough.
                loadQuickLoginCache();
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken) || accountType == null) {
                    final String stack = StackTraceHelper.formatStackTrace(10);
                    FirehoseReporter.reportLoginMsg(1, "异常状态重连，但读取本地sp数据有误。" +
                            (TextUtils.isEmpty(userId) ? "获取上次登录Id失败。" : "") +
                            (TextUtils.isEmpty(userToken) ? "获取上次token失败。" : "") +
                            (accountType == null ? "获取上次登录类型失败。" : "") +
                            ",stack:" + stack + ",clearCache:" + clearCacheStamp);
                    ChannelUtils.log("E", "LoginManager", "GoLive need ReLogin", null);

                    forceLogout(activity, "exception");
                    return;
                }
            }
            // Copies the restored id and token into NetworkManager so the next missing check
            // passes.
            NetworkManager.getInstance().setUserId(userId);
            NetworkManager.getInstance().setAuthToken(userToken);

            ChannelUtils.log("I", "LoginManager", "重连goLive完成，id:" + userId, null);
        }
        // When offline, the method returns without starting the IM login or showing a dialog.
        if (!NetworkMonitor.getInstance(activity).isNetworkAvailable()) {
            return;
        }
        // An empty IM login user means the IM session is gone. The loading dialog shown here is
        // dismissed by one of the callbacks from loginWithActivity.
        if (TextUtils.isEmpty(ImManager.getLoginUser2())) {
            ChannelUtils.log("I", "LoginManager", "need to reLogin IM", null);
            UserProfile.getInstance().loadFromDisk();
            showLoading(activity, true);
            loginWithActivity(activity);
        }
    }

    /**
     * Activities that are not BaseAppCompatActivity get no dialog and no dismissal.
     */
    private void showLoading(Activity activity, boolean show) {
        if (activity instanceof BaseAppCompatActivity) {
            if (show) {
                ((BaseAppCompatActivity) activity).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);
            } else {
                ((BaseAppCompatActivity) activity).dismissLoading();
            }
        }
    }

    /**
     * flag must not be null because equals is called on it. The privacy-policy and
     * invalid-refresh-token flags are reported without a stack trace; every other flag includes
     * one.
     */
    public static void forceLogout(Context context, String flag) {
        if (flag.equals("flag_privacy_policy") || flag.equals("invalid_refresh_token")) {
            FirehoseReporter.reportLoginMsg(1, "异常登录被强制登出，原因为:" + flag);
        } else {
            FirehoseReporter.reportLoginMsg(1, "异常登录被强制登出，原因为:" + flag + ",stack:" + StackTraceHelper.formatStackTrace(10));
        }
        ChannelUtils.log("W", "LoginManager", "clearCache-reLogin", null);
        LoginManager.getInstance().clearLoginData();
        Activity activity = AppManager.getInstance().getTopActivity();
        // The back stack is cleared only when the top activity is not already LoginActivity.
        // NEW_TASK lets a non-activity context start the screen.
        if (activity != null && !(activity instanceof LoginActivity)) {
            AppManager.getInstance().clearAll();
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("EXTRA_FLAG", flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Checks NetworkManager's copies for emptiness; isImInfoNull instead checks this object's
     * fields for null only, so empty strings pass it.
     */
    public boolean isLoginInfoMissing() {
        return TextUtils.isEmpty(NetworkManager.getInstance().getUserId()) || TextUtils.isEmpty(NetworkManager.getInstance().getAuthToken()) || accountType == null;
    }

    public boolean isImInfoNull() {
        boolean nullId = userId == null;
        boolean nullAccountType = accountType == null;
        boolean nullSign = userSig == null;
        boolean invalid = nullId || nullAccountType || nullSign;
        if (invalid) {
            ChannelUtils.log("W", "LoginManager", "splash_check_im_null, Id:" + nullId + ", Type:" + nullAccountType + ", Sig:" + nullSign, null);
        }
        return invalid;
    }

    /**
     * Falls back to the device clock when no server time is synced (0).
     */
    private boolean isSigExpired() {
        long timestamp = NetworkManager.getInstance().syncServerTime();
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return !isSigValidAt(timestamp);
    }

    /**
     * With userSigExpire 1000, a timestamp of 999 is valid and 1000 is not. An expiry of 0 or
     * below, or an empty signature, is invalid at any time.
     */
    public boolean isSigValidAt(long timestamp) {
        boolean exist = !TextUtils.isEmpty(userSig);
        boolean valid = exist && userSigExpire > 0 && timestamp < userSigExpire;
        if (!valid) {
            ChannelUtils.log("W", "LoginManager", "需获取新的Sign, exist:" + exist + ", 过期时间:" + userSigExpire, null);
        }
        return valid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads from the same preference file that clearLoginData wipes, so it returns nothing after a
     * forced logout.
     */
    public static String getStoredUserId() {
        return PrefsHelper.getInstance("user_data1").getString("user_id");
    }

    public String getAccountCountry() {
        return accountCountry;
    }

    public void setAccountCountry(String accountCountry) {
        this.accountCountry = accountCountry;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserSigExpire(long userSigExpire) {
        this.userSigExpire = userSigExpire;
    }

    /**
     * The account is overwritten with the display name only for non-mobile types, so a mobile
     * account keeps its stored value. The result is then saved at once.
     */
    public void updateUserInfo(LiveUserInfo info) {
        if (getAccountType() != null && getAccountType() != AccountType.MOBILE) {
            setAccount(info.getName());
        }
        setNick(info.getName());
        setAvatar(info.getAvatar());
        saveQuickLoginCache();
    }

    /**
     * If the saved type matches neither as stored nor uppercased, accountType keeps its previous
     * value; a missing type fails both tries the same way. userId must be read before the token
     * because the decryption key is derived from it, and the signature keys are suffixed with it.
     */
    public void loadQuickLoginCache() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance("user_quick_login");
        avatar = prefsHelper.getString("user_avatar");
        accountCountry = prefsHelper.getString("user_account_country");
        account = prefsHelper.getString("user_account");
        String type = prefsHelper.getString("user_account_type");
        try {
            accountType = AccountType.valueOf(type);
        } catch (Exception te) {
            try {
                accountType = AccountType.valueOf(type.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nick = prefsHelper.getString("user_nick");
        if (accountType != null && accountType != AccountType.MOBILE) {
            openId = prefsHelper.getString("open_id");
        }

        prefsHelper = PrefsHelper.getInstance("user_data1");
        userId = prefsHelper.getString("user_id");
        userToken = prefsHelper.getString("user_token");
        userToken = FileUtils.decrypt(userToken, FileUtils.deriveKey(userId));
        userSig = prefsHelper.getString("user_sig" + userId);
        userSigExpire = prefsHelper.getLong("user_sig_time" + userId);
    }

    /**
     * Nothing is saved while accountType is null. The token is encrypted with a key derived from
     * userId, which loadQuickLoginCache reverses with the same key.
     */
    public void saveQuickLoginCache() {
        if (accountType == null) {
            return;
        }
        PrefsHelper.getInstance("user_quick_login").getEditor()
            .putString("user_account", account)
            .putString("user_account_country", accountCountry)
            .putString("user_avatar", avatar)
            .putString("user_account_type", accountType.toString())
            .putString("user_nick", nick)
            .apply();
        if (accountType != AccountType.MOBILE) {
            PrefsHelper.getInstance("user_quick_login").getEditor().putString("open_id", openId).apply();
        }
        PrefsHelper.getInstance("user_data1").getEditor()
            .putString("user_token", FileUtils.encrypt(userToken, FileUtils.deriveKey(userId)))
            .putString("user_id", userId)
            .putString("user_sig" + userId, userSig)
            .putLong("user_sig_time" + userId, userSigExpire)
            .apply();
    }

    /**
     * Wipes the whole user_data1 file with a synchronous commit, including user_id and every saved
     * signature. userId, userSigExpire and accountType stay in memory, and the quick-login profile
     * file is untouched.
     */
    public void clearLoginData() {
        userToken = null;
        userSig = null;
        PrefsHelper.getInstance("user_data1").getEditor().clear().commit();
        clearCacheStamp = StackTraceHelper.formatStackTrace(10);
    }

    /**
     * poll removes each entry as it goes, so the queue is empty afterwards; collected callbacks
     * are skipped.
     */
    private void runPendingSuccessCallbacks() {
        WeakReference<LoginCallback> reference;
        while ((reference = pendingCallbacks.poll()) != null) {
            LoginCallback callback = reference.get();
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    private void runPendingFailCallbacks(int errCode, String errStr) {
        WeakReference<LoginCallback> reference;
        while ((reference = pendingCallbacks.poll()) != null) {
            LoginCallback callback = reference.get();
            if (callback != null) {
                callback.onFailure(errCode, errStr);
            }
        }
    }

    /**
     * The caller must keep a strong reference, or the callback may be collected before it is
     * notified. A null callback is still queued but skipped when the queue is drained.
     */
    public void addLoginCallback(LoginCallback callback) {
        pendingCallbacks.offer(new WeakReference<>(callback));
    }

    /**
     * Removes only the first matching entry; the break stops iteration right after the removal. A
     * callback added twice keeps one entry.
     */
    public void removeLoginCallback(LoginCallback callback) {
        for (WeakReference<LoginCallback> reference : pendingCallbacks) {
            LoginCallback cb = reference.get();
            if (cb != null && cb == callback) {
                pendingCallbacks.remove(reference);
                break;
            }
        }
    }

    public interface LoginCallback {
        void onSuccess();
        void onFailure(int errCode, String errStr);
    }
}
