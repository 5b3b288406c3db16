/*
 * Runs account registration and login against the backend and then logs into IM. An access token
 * is first obtained from `AccountSdk`. `buildLoginRequest` then sends a signed POST to
 * `/v1/user/login` with device data and optional profile fields. On success, the returned user id,
 * token and user signature are written into `NetworkManager`, `UserProfile` and `LoginManager`,
 * the quick-login cache is saved, and `LoginManager.login` starts IM login, whose result reaches
 * an `AccountResultListener`. `login` goes through `loginWithCachedUid`, which requests a fresh
 * signature only when the cached one is invalid at server time. `fetchUserSign` refreshes the
 * signature on its own.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.level.presenter.AccountResultListener;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.StatsReporter;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.tortetix.firebasesdk.PushTokenHelper;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.TokenCallback;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册相关接口
 */
public class LoginApi {

    /**
     * Holds the IM login callback strongly from `LoginManager.login` until either outcome clears
     * it. Each successful register or login replaces it, so only the latest flow's callback is
     * held here.
     */
    private static LoginManager.LoginCallback pendingLoginCallback;

    /**
     * 用户注册接口
     *
     * @param accountType 注册账号类型
     * @param name        用户昵称
     * @param avatar      用户头像
     * @param gender      性别
     * @param birthday    生日
     * @param country     国家
     */
    public static void register(final AccountType accountType, final String name, final String avatar, final String gender, final String birthday, final String country, final AccountResultListener listener) {
        // Start time used to report how long `AccountSdk.getAccessToken` took, both on success and
        // on failure.
        final long startTime = System.currentTimeMillis();
        ChannelUtils.log("I", "LoginApi", "registerApi, Type:" + accountType.getType(), null);
        // Every later step, including the backend request and IM login, runs inside this token
        // callback.
        AccountSdk.getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(final String s) {
                String activityId =
                    LiveHelper.getInstance().getCardActivityId();
                final String inviteCode =
                    LiveHelper.getInstance().getInviteCode();

                // `attach_info` is built only when both the card activity id and the invite code
                // are non-empty. For example, an activity id with an empty invite code leaves it
                // null, and no `attach_info` is sent.
                JSONObject attachInfo = null;
                if (!TextUtils.isEmpty(activityId) &&
                    !TextUtils.isEmpty(inviteCode)) {
                    attachInfo = new JSONObject();
                    try {
                        attachInfo.put("card_collection_activity_id",
                                       activityId);
                        attachInfo.put("card_collection_activity_invite_code",
                                       inviteCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A final copy so the nested response callback can read it and later tell whether
                // invite info was sent.
                final JSONObject attachInfoRef = attachInfo;
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, 200, "", "", false, "AccountSdkApi.getAccessToken");
                // Registration always passes `requireUserSign` true, so the server is asked for a
                // new signature every time.
                buildLoginRequest(s, name, avatar, gender, birthday, country, attachInfoRef, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        final String userId = json.optString("user_id");
                        final String userSig = json.optString("user_sign");
                        // `optLong` gives 0 and `optString` gives "" when the server omits these
                        // fields; both are stored as is below.
                        final long sigExpireTime = json.optLong("user_sign_exp_time");
                        boolean newUser = json.optBoolean("new_user", false);
                        StatsReporter.trackNewUser(userId, String.valueOf(newUser));
                        //新用户时发送af注册事件
                        if (newUser && !AccountSdk.isTestMode()) {
                            AfEvents.trackRegistration(LiveApplication.getInstance(), accountType.getType(), userId);
                        }
                        // This replaces the "no_id" placeholder that `buildLoginRequest` set
                        // before sending.
                        NetworkManager.getInstance().setUserId(userId);
                        NetworkManager.getInstance().setAuthToken(s);
                        // Invite info is cleared only when it was actually sent, so it is attached
                        // to at most one successful registration.
                        if (null != attachInfoRef) {
                            LiveHelper.getInstance().saveInviteInfo("", "");
                        }
                        UserProfile.getInstance().setUserId(userId);
                        UserProfile.getInstance().setNickname(name);
                        UserProfile.getInstance().setAvatarUrl(avatar);
                        LoginManager loginManager = LoginManager.getInstance();
                        loginManager.setUserId(userId);
                        loginManager.setAccount(name);
                        loginManager.setAvatar(avatar);
                        loginManager.setAccountType(accountType);
                        loginManager.setUserToken(s);
                        loginManager.setUserSig(userSig);
                        loginManager.setUserSigExpire(sigExpireTime);
                        // Saved after every field above is set, so the cache holds this
                        // registration's id, token and signature together.
                        loginManager.saveQuickLoginCache();
                        // Here the listener is captured directly rather than weakly, so the else
                        // branch runs only when null was passed as the listener.
                        pendingLoginCallback = new LoginManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                if (listener != null) {
                                    listener.onAccountResultById(userId, s, accountType);
                                } else {
                                    FirehoseReporter.reportLoginMsg(1, "注册的IM登录接口请求成功，但回调的弱引用被释放掉");
                                    ChannelUtils.log("E", "LoginApi", "weak callback is null", null);
                                }
                                pendingLoginCallback = null;
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                if (listener != null) {
                                    listener.onAccountResult(code, message, accountType);
                                }
                                pendingLoginCallback = null;
                            }
                        };
                        // IM login uses the signature just stored from this response.
                        LoginManager.getInstance().login(userId, loginManager.getUserSig(), pendingLoginCallback);
                        // Deferred app link data is fetched right after IM login is started,
                        // without waiting for its result.
                        LiveHelper.getInstance().fetchDeferredAppLinkData(LiveApplication.getInstance());
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        FirehoseReporter.reportLoginMsg(1, "注册接口请求失败，状态码:" + code + ",错误码:" + message + "，账号类型:" + accountType);
                        ChannelUtils.log("E", "NetDataManager", "getUserId-Fail:" + message, null);
                        if (listener != null) {
                            // A backend failure reaches the listener as the fixed code 1001 with
                            // the server message, not the server's own code.
                            listener.onAccountResult(1001, message, accountType);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String s) {
                FirehoseReporter.reportLoginMsg(1, "注册接口获取AccessToken失败，状态码:" + code + ",错误码:" + s + "，账号类型:" + accountType);
                ChannelUtils.log("E", "NetDataManager", "getAccessToken-onExchangeCoinFail:" + code + " ,s:" + s, null);
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, code, s, "", true, "AccountSdkApi.getAccessToken");
                // The error code is passed to `ErrorHandler` before the listener is told.
                ErrorHandler.handleErrorCode(code, s);
                if (listener != null) {
                    listener.onAccountResult(code, s, accountType);
                }
            }
        });
    }

    /**
     * Builds and sends the login request and returns the request object that `sendSignedRequest`
     * produces. `name` and `headpic` are always put, even when empty, while gender, birthday and
     * country are put only when non-empty. Before sending, it sets the network user id to "no_id"
     * and the auth token to `userToken`; the success handlers later overwrite the id with the real
     * one.
     */
    public static Request<JSONObject> buildLoginRequest(String userToken, String name, String avatar, String gender, String birthday, String country, JSONObject attachInfo, boolean requireUserSign, ResponseCallback callback) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
            paramsJson.put("firebase_push_token", PushTokenHelper.getPushToken());
            paramsJson.put("name", name);
            paramsJson.put("headpic", avatar);
            if (!TextUtils.isEmpty(gender)) {
                paramsJson.put("gender", gender);
            }
            if (!TextUtils.isEmpty(birthday)) {
                paramsJson.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(country)) {
                paramsJson.put("country", country);
            }
            // Tells the server whether to return a new `user_sign`.
            paramsJson.put("require_user_sign", requireUserSign);
            if (null != attachInfo) {
                paramsJson.put("attach_info", attachInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChannelUtils.log("I", "LoginApi", "设置为no_id", null);
        NetworkManager.getInstance().setUserId("no_id");
        NetworkManager.getInstance().setAuthToken(userToken);
        // A signed POST with an empty second argument and the body as a JSON string; `callback`
        // receives the response.
        return NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.POST, "/v1/user/login", "", paramsJson.toString(), callback);
    }

    /**
     * 有token登录接口
     */
    public static void login(final AccountType accountType, final AccountResultListener listener) {
        ChannelUtils.log("I", "LoginApi", "loginApi, Type:" + accountType.getType(), null);
        final long startTime = System.currentTimeMillis();
        // If the listener is collected before the token arrives, `loginWithCachedUid` is not run
        // at all and no result is reported.
        final WeakReference<AccountResultListener> weakListener = new WeakReference<>(listener);
        AccountSdk.getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(String s) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, 200, "", "", false, "AccountSdkApi.getAccessToken");
                AccountResultListener listenerRef = weakListener.get();
                if (listenerRef != null) {
                    // A strong reference is passed on; `loginWithCachedUid` wraps it weakly again.
                    loginWithCachedUid(s, accountType, listenerRef);
                }
            }

            @Override
            public void onError(int code, String s) {
                FirehoseReporter.reportLoginMsg(1, "登录接口获取AccessToken失败，状态码:" + code + ",错误码:" + s + "，账号类型:" + accountType);
                ChannelUtils.log("E", "NetDataManager", "getAccessToken-onExchangeCoinFail:" + code + " ,s:" + s, null);
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, startTime, code, s, "", true, "AccountSdkApi.getAccessToken");
                AccountResultListener listenerRef = weakListener.get();
                if (listenerRef != null) {
                    // The SDK's own error code reaches the listener unchanged, unlike the fixed
                    // 1002 used for backend failures below.
                    listenerRef.onAccountResult(code, s, accountType);
                }
            }
        });
    }

    /**
     * 用AccessToken登录后台和IM，用户签名已失效时同时请求新签名
     */
    private static void loginWithCachedUid(final String userToken, final AccountType accountType, final AccountResultListener listener) {
        final WeakReference<AccountResultListener> weakListener = new WeakReference<>(listener);
        // Prefers server time for the validity check. When `syncServerTime` returns 0, it falls
        // back to the device clock, e.g. 0 leads to `System.currentTimeMillis()`.
        long serverTime = NetworkManager.getInstance().syncServerTime();
        final long currentTime = serverTime != 0 ? serverTime : System.currentTimeMillis();
        boolean sigValid = LoginManager.getInstance().isSigValidAt(currentTime);
        // All profile fields are empty and there is no attach info. `requireUserSign` is
        // `!sigValid`, so a signature still valid at `currentTime` sends false and the response
        // may carry no `user_sign`.
        buildLoginRequest(userToken, "", "", "", "", "", null, !sigValid, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                final String userId = json.optString("user_id");
                final String userSig = json.optString("user_sign");
                final long sigExpireTime = json.optLong("user_sign_exp_time");
                // The response's `new_user` flag, false when absent, feeds both `trackNewUser` and
                // `UserProfile.setAnchor`.
                boolean isAnchor = json.optBoolean("new_user", false);
                StatsReporter.trackNewUser(userId, String.valueOf(isAnchor));

                NetworkManager.getInstance().setUserId(userId);
                NetworkManager.getInstance().setAuthToken(userToken);
                UserProfile.getInstance().setUserId(userId);
                UserProfile.getInstance().setAnchor(isAnchor);
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.setUserId(userId);
                loginManager.setAccountType(accountType);
                loginManager.setUserToken(userToken);
                // The stored signature and expiry are replaced only when the server returned one;
                // otherwise the cached signature, found valid above, is kept.
                if (!TextUtils.isEmpty(userSig)) {
                    loginManager.setUserSig(userSig);
                    loginManager.setUserSigExpire(sigExpireTime);
                }
                loginManager.saveQuickLoginCache();
                pendingLoginCallback = new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        AccountResultListener listenerRef = weakListener.get();
                        if (listenerRef != null) {
                            listenerRef.onAccountResultById(userId, userToken, accountType);
                        } else {
                            FirehoseReporter.reportLoginMsg(1, "登录接口IM登录成功，但回调的弱引用被释放掉");
                            ChannelUtils.log("E", "LoginApi", "weak callback is null", null);
                        }
                        pendingLoginCallback = null;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        AccountResultListener listenerRef = weakListener.get();
                        if (listenerRef != null) {
                            listenerRef.onAccountResult(code, message, accountType);
                        }
                        pendingLoginCallback = null;
                    }
                };
                LogUtils.logDebug("djjj", "userSign empty=" + TextUtils.isEmpty(loginManager.getUserSig()));
                // `getUserSig()` is either the signature just received or the cached one kept
                // above.
                LoginManager.getInstance().login(userId, loginManager.getUserSig(), pendingLoginCallback);
                LiveHelper.getInstance().fetchDeferredAppLinkData(LiveApplication.getInstance());
            }

            @Override
            public void onError(int code, String message, Object... args) {
                FirehoseReporter.reportLoginMsg(1, "登录接口请求失败，状态码:" + code + ",错误码:" + message + "，账号类型:" + accountType);
                ChannelUtils.log("E", "NetDataManager", "getUserId-onGetRoomListFail:" + message, null);
                AccountResultListener listenerRef = weakListener.get();
                if (listenerRef != null) {
                    // A backend login failure reaches the listener as the fixed code 1002,
                    // separate from registration's 1001.
                    listenerRef.onAccountResult(1002, message, accountType);
                }
            }
        });
    }

    /**
     * 获取用户签名接口
     */
    public static void fetchUserSign(NetworkManager.ErrorCallback callback) {
        // The callback is held weakly, so a collected callback gets no result, although the
        // signature is still stored on success.
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        // The request is sent with a null body.
        NetworkManager.getInstance().getMainApi().requestPost("/v1/tls/usersign", null, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ChannelUtils.log("I", "NetDataManager", "getUserSign_success:", null);
                String userSign = json.optString("user_sign");
                // This response names the expiry `exp_time`, whereas the login response uses
                // `user_sign_exp_time`.
                long expTime = json.optLong("exp_time");
                // Stored before the callback runs so the callback sees the new signature. Missing
                // fields store "" and 0.
                LoginManager.getInstance().setUserSig(userSign);
                LoginManager.getInstance().setUserSigExpire(expTime);
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (null != callback) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int code, String message, Object... args) {
                FirehoseReporter.reportLoginMsg(1, "获取UserSign失败，错误码:" + code + ",错误信息:" + message);
                ChannelUtils.log("E", "NetDataManager", "getUserSign_fail:" + message, null);
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (null != callback) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
