/*
 * Static entry point for Instagram login that keeps one InstagramLoginClient shared across calls.
 * init creates the client and login launches it. On success, login writes the session to
 * PreferenceStore as JSON and reads it back through restoreSession to build the UserProfile given
 * to the listener. The token overload then passes that profile to
 * AccountCenterApi.loginThirdParty. The host activity must forward onActivityResult here, since
 * that is the route by which the client learns the result.
 */
package com.tortetix.liveaccountsdk.login.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.api.PreferenceStore;
import com.tortetix.liveaccountsdk.login.callback.LoginCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramLoginManager {

    /**
     * Non-null once init has run; isLoggedIn reports exactly this, not whether a user has signed
     * in.
     */
    private static InstagramLoginClient client;

    public static void init(Context context, String clientId, String clientSecret, String redirectUri) {
        // Because isLoggedIn checks only the client, only the first init takes effect, and later
        // calls keep the original client id, secret and redirect URI.
        if (!isLoggedIn()) {
            client = new InstagramLoginClient(context, clientId, clientSecret, redirectUri);
        }
    }

    /**
     * Without init, the listener gets -1 and "no login" at once.
     */
    public static void login(Activity activity, final LoginSimpleListener listener) {
        if(client == null){
            listener.onError(-1, "no login");
            return;
        }
        client.login(activity, new InstagramLoginCallback() {
            @Override
            public void onSuccess(InstagramSession session) {
                // With a null listener the session is not saved either.
                if (listener != null) {
                    saveSession(session);
                    // The profile is rebuilt from the stored copy, so the listener sees the
                    // nickname, open id, avatar and access token as read back from the saved JSON.
                    restoreSession(new LoginCallback() {
                        @Override
                        public void onSuccess(UserProfile profile) {
                            listener.onSuccess(profile);
                        }

                        @Override
                        public void onError(int code, String error) {
                            listener.onError(code, error);
                        }
                    });
                }
            }

            @Override
            public void onError(InsLoginError error) {
                if (listener != null) {
                    // Maps to code -1 with the error and reason joined by a space, so error "A"
                    // with reason "B" gives "A B".
                    listener.onError(-1, error.getError() + " " + error.getErrorReason());
                }
            }
        });
    }

    /**
     * Wraps the simple login and, once the Instagram profile is known, continues with the
     * account-center third-party login using the given token. onStart and errors are forwarded
     * only when the listener is non-null.
     */
    public static void login(Activity activity, final String token, final LoginStatusListener listener) {
        login(activity, new LoginSimpleListener() {

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(UserProfile profile) {
                startAccountLogin(profile, token,  listener);
            }

            @Override
            public void onError(int code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    public static void startAccountLogin(UserProfile profile, String token, LoginStatusListener listener) {
        AccountCenterApi.loginThirdParty(AccountType.INSTAGRAM, token, profile, listener);
    }

    /**
     * Login results reach the listeners only through this method, which does nothing before init.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(client != null){
            client.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * full_name is stored, but restoreSession does not read it back. If a JSONException occurs,
     * the stored value is left unchanged.
     */
    private static void saveSession(InstagramSession session){
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("username", session.getUserName());
			jsobject.put("full_name", session.getFullName());
			jsobject.put("profile_picture", session.getProfilePicture());
			jsobject.put("id", session.getUserId());
			jsobject.put("access_token", session.getAccessToken());
			PreferenceStore.getInstance(AccountSdk.getContext()).putString("InstagramLogin_profile_key", jsobject.toString());
		} catch (JSONException e) {
		}

    }

    /**
     * An empty stored value reports -1 with "no login", and unparseable JSON reports -2 with the
     * parser message. Missing keys become empty strings through optString. It can also be called
     * on its own to rebuild the profile from an earlier login.
     */
    public static void restoreSession(LoginCallback callback){
        String profile = PreferenceStore.getInstance(AccountSdk.getContext()).getString("InstagramLogin_profile_key", "");
        if (TextUtils.isEmpty(profile)) {
            callback.onError(-1, "no login");
            return;
        }
        UserProfile userProfile = new UserProfile();
        try {
            JSONObject jsonObject = new JSONObject(profile);
            userProfile.setNickname(jsonObject.optString("username"));
            userProfile.setOpenId(jsonObject.optString("id"));
            userProfile.setAvatar(jsonObject.optString("profile_picture"));
            userProfile.setAccessToken(jsonObject.optString("access_token"));
            callback.onSuccess(userProfile);
        } catch (JSONException e) {
            callback.onError(-2, e.getMessage());
        }
    }

    /**
     * Delegates cookie clearing to the client, leaving the stored profile and the client itself in
     * place; before init it does nothing.
     */
    public static void logout() {
        if (client != null) {
            client.logout();
        }
    }

    public static boolean isLoggedIn() {
        return client  != null ? true : false;
    }

}
