/*
 * Static facade of the account SDK. init stores the context, loads credentials through SdkConfig,
 * and sets up the Facebook and Google logins only when their classes are present; the other
 * methods then forward to AccountCenterApi or a per-provider login class. Binding calls first
 * obtain an access token through getAccessToken and only then call the API, turning a token error
 * into the RegisterCallback's three-argument onError. Methods that use context, such as
 * setTestMode, initTwitter and initInstagram, need init to have run first.
 */
package com.tortetix.liveaccountsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.tortetix.http.ServicesLog;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.device.ChannelConfig;
import com.tortetix.liveaccountsdk.login.FacebookLogin;
import com.tortetix.liveaccountsdk.login.GoogleLogin;
import com.tortetix.liveaccountsdk.login.TwitterLogin;
import com.tortetix.liveaccountsdk.login.callback.LoginFailCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.login.callback.RegisterLoginCallback;
import com.tortetix.liveaccountsdk.login.instagram.InstagramLoginManager;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.ExistenceCallback;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.io.File;

public class AccountSdk {
    private static String TAG = "GomoAccountSdk";
    /**
     * Application context of the Context passed to init; getContext and AccessTokenManager's
     * preferences use this one.
     */
    protected static Context appContext;
    /**
     * The Context exactly as passed to init, which may be an Activity; used for toasts and the
     * provider inits.
     */
    protected static Context context;
    /**
     * Set at the end of init so later calls are ignored and the first context is kept.
     */
    protected static boolean initialized;
    /**
     * Mirrors the last setTestMode call and stays false until then.
     */
    protected static boolean testMode;

    public static void init(Context con) {
        if (!initialized) {
            context = con;
            appContext = con.getApplicationContext();
            SdkConfig.init(context);
            // Class.forName throws ClassNotFoundException when the provider SDK is absent from the
            // app, so the Facebook init is skipped and only a debug line is logged.
            try {
                Class.forName("com.facebook.f");
                FacebookLogin.init(con);
            } catch (ClassNotFoundException e) {
                ServicesLog.d(TAG, "did not compile facebook sdk");
            }
            try {
                Class.forName("com.google.android.gms.plus.Plus");
                GoogleLogin.init(con);
            } catch (ClassNotFoundException e2) {
                ServicesLog.d(TAG, "did not compile google sdk");
            }
            // Logging is switched on when a livesdk entry exists at the external storage root;
            // otherwise the log state is left unchanged.
            if (new File(Environment.getExternalStorageDirectory() + "/livesdk").exists()) {
                setLogEnabled(true);
            }
            ServicesLog.d(TAG, "gomo account sdk init success");
            initialized = true;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setLogEnabled(boolean isEnabled) {
        ServicesLog.enable(isEnabled);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean isTestMode) {
        if (isTestMode) {
            Toast.makeText(context, "账号 SDK 进入测试环境", Toast.LENGTH_LONG).show();
        }
        // SdkConfig.init rereads the raw file on each call, so this swaps the credentials to the
        // test or production file; a null context here makes it throw IllegalArgumentException.
        SdkConfig.init(context, isTestMode);
        AccountCenterApi.setStage(isTestMode);
        testMode = isTestMode;
    }

    public static void setChannel(String channelId) {
        ChannelConfig.setChannel(channelId);
    }

    public static void requestCode(String mobile, GetCodeType type, final RegisterCallback callback) {
        AccountCenterApi.requestCode(mobile, type, callback);
    }

    public static void verifyCode(String mobile, String vcode, GetCodeType type, final RegisterCallback callback) {
        AccountCenterApi.verifyCode(mobile, vcode, type, callback);
    }

    public static void registerMobile(String mobile, String verifyCode, final RegisterCallback callback) {
        // Passes an empty string as the second argument to AccountCenterApi.registerMobile.
        AccountCenterApi.registerMobile(mobile, "", verifyCode, callback);
    }

    public static void changeMobilePassword(String mobile, String password, String verifyCode, final RegisterCallback callback) {
        AccountCenterApi.resetPassword(mobile, password, verifyCode, callback);
    }

    /**
     * Overloaded with the RegisterCallback version below; Java picks between them by callback
     * type, so a bare null callback is ambiguous and will not compile.
     */
    public static void changeMobile(String newMobile, String password, final RegisterLoginCallback callback) {
        AccountCenterApi.changeMobile(newMobile, password, callback);
    }

    public static void retrieveMobilePassword(String mobile, String verifyCode, final RegisterCallback callback) {
        AccountCenterApi.retrieveMobilePassword(mobile, verifyCode, callback);
    }

    public static void checkMobileExists(String mobile, ExistenceCallback<Boolean> callback) {
        AccountCenterApi.checkMobileExists(mobile, callback);
    }

    public static void changeMobile(String mobile, String password, final RegisterCallback callback) {
        AccountCenterApi.changeMobile(mobile, password, callback);
    }

    public static void bindAccount(final AccountType mainType, final AccountType bindType, final String uid, final String bindToken, final RegisterCallback callback) {
        // The token is fetched through a callback, and the bind request is sent only from
        // onSuccess; a token failure reaches callback.onError with a new Exception carrying the
        // message.
        getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                AccountCenterApi.bindAccount(mainType, bindType, uid, bindToken, accessToken, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message, new Exception(message));
            }
        });
    }

    public static void unbindAccount(final AccountType accountType, final AccountType unbindType, final String mainToken, final RegisterCallback callback) {
        // Same two-step flow as bindAccount: the caller's mainToken is passed along with the
        // freshly fetched access token.
        getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                AccountCenterApi.unbindAccount(accountType, unbindType, mainToken, accessToken, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message, new Exception(message));
            }
        });
    }

    public static void queryBinding(final AccountType type, final RegisterCallback callback) {
        // Same two-step flow; only the account type and the fetched token go to the query.
        getAccessToken(new TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                AccountCenterApi.queryBinding(type, accessToken, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message, new Exception(message));
            }
        });
    }

    public static void getAccessToken(TokenCallback tokenCallback) {
        AccountCenterApi.getAccessToken(tokenCallback);
    }

    /**
     * LoginStatusListener overloads call the provider's register or login-and-register path with
     * an empty string argument, while LoginSimpleListener overloads call the provider's plain
     * login.
     */
    public static void registerWithFacebook(Activity activity, LoginStatusListener listener) {
        FacebookLogin.registerWithFacebook(activity, "", listener);
    }

    public static void loginWithFacebook(Activity activity, LoginSimpleListener listener) {
        FacebookLogin.login(activity, listener);
    }

    /**
     * Forwards the host Activity's result to the provider; the Twitter, Google and Instagram
     * variants below follow the same pattern.
     */
    public static void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the context stored by init, so it must be called after init.
     */
    public static void initTwitter(String key, String secret) {
        TwitterLogin.init(context, key, secret);
    }

    public static void loginWithTwitter(Activity activity, LoginStatusListener listener) {
        TwitterLogin.loginAndRegister(activity, "", listener);
    }

    public static void loginWithTwitter(Activity activity, LoginSimpleListener listener) {
        TwitterLogin.login(activity, listener);
    }

    public static void onTwitterActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterLogin.onActivityResult(requestCode, resultCode, data);
    }

    public static void loginWithGoogle(Activity activity, LoginStatusListener listener) {
        GoogleLogin.registerWithGoogle(activity, "", listener);
    }

    public static void loginWithGoogle(Activity activity, LoginSimpleListener listener) {
        GoogleLogin.signIn(activity, listener);
    }

    public static void onGoogleActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also relies on the context stored by init.
     */
    public static void initInstagram(String key, String secret, String callbackUrl) {
        InstagramLoginManager.init(context, key, secret, callbackUrl);
    }

    public static void loginWithInstagram(Activity activity, LoginStatusListener listener) {
        InstagramLoginManager.login(activity, "", listener);
    }

    public static void loginWithInstagram(Activity activity, LoginSimpleListener listener) {
        InstagramLoginManager.login(activity, listener);
    }

    public static void onInstagramActivityResult(int requestCode, int resultCode, Intent data) {
        InstagramLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logout(AccountType type, LoginFailCallback callback) {
        AccountCenterApi.logout(type, callback);
    }

    /**
     * Returns the context stored by init(). getContext() returns its application context.
     */
    public static Context getActivityContext() {
        // When init has not run, the problem is reported through
        // AccountSdkException.illegalArgument before context is returned.
        if (context == null) {
            AccountSdkException.illegalArgument("The SDK has not been initialized, make sure to call LiveSdk.init() first.");
        }
        return context;
    }
}
