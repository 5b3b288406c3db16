/*
 * Launches the Instagram login screen and turns its activity result into InstagramLoginCallback
 * calls. login keeps the callback and a weak reference to the calling activity. It then starts
 * InsLoginActivity for a result, passing the stored client id, secret, redirect URI and
 * save-password flag. The host must route its onActivityResult to onActivityResult here, which
 * reads the session or error extra and invokes the stored callback. logout clears the WebView
 * cookies while the activity is still reachable.
 */
package com.tortetix.liveaccountsdk.login.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortetix.http.ServicesLog;

import java.lang.ref.WeakReference;

public class InstagramLoginClient {

    private InstagramLoginCallback callback;
    /**
     * Held weakly so this client, which InstagramLoginManager keeps in a static field, does not
     * hold on to the launching activity.
     */
    private WeakReference<Activity> activityRef;
    private InstagramSession session;
    private boolean loggedIn = false;
    private boolean savePassword = true;

    private String clientId;
    private String clientSecret;
    private String redirectUri;

    public InstagramLoginClient(Context context, String clientId, String clientSecret, String redirectUri){
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
    }

    /**
     * The callback is replaced on each call, so only the latest login is answered. If the activity
     * is null or finishing, the callback gets an immediate ActivityNull error instead of a launch.
     */
    public void login(Activity context, InstagramLoginCallback callback){
        activityRef = new WeakReference<>(context);
        this.callback = callback;

        if (!isActivityAvailable(activityRef.get())) {
            callback.onError(new InsLoginError("ActivityNull", "Activity is null or has finished", "Activity is null or has finished , can not to start login activity"));
            return;
        }

        Intent intent = new Intent(activityRef.get(), InsLoginActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("client_secret", clientSecret);
        intent.putExtra("redirect_uri", redirectUri);
		intent.putExtra("is_save_password", savePassword);
        // 4404 is the request code that onActivityResult filters on.
        activityRef.get().startActivityForResult(intent, 4404);
    }

    /**
     * Ignores results for other request codes. With no data intent, success yields an empty
     * InstagramSession and failure a default InsLoginError; loggedIn changes only when a callback
     * is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (4404 != requestCode) {
            return;
        }

        ServicesLog.d("回调resultCode:" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            InstagramSession userInfo = new InstagramSession();
            if (data != null) {
                userInfo = (InstagramSession) data.getSerializableExtra("session");
            }

            ServicesLog.d("Ins登录用户信息：" + userInfo.toString());
            if (callback != null) {
                loggedIn = true;
                callback.onSuccess(userInfo);
            }
        } else {
            InsLoginError error = new InsLoginError();
            if (data != null) {
                error = (InsLoginError) data.getSerializableExtra("error");
            }
            ServicesLog.d("Ins登录错误信息：" + error.toString());
            if (callback != null) {
                loggedIn = false;
                callback.onError(error);
            }
        }
    }

    public void logout() {
        this.session = null;
        loggedIn = false;
        if (activityRef != null && activityRef.get() != null) {
            ServicesLog.d("logout , 消除密码cookie");
            CookieSyncManager.createInstance(activityRef.get());
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Activity 是否可有
     *
     * @param activity
     * @return true- 可用
     */
    private boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

}
