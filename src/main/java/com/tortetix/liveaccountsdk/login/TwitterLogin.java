package com.tortetix.liveaccountsdk.login;

import a.b_2;
import a.l;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.login.callback.LoginCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.identity.h;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.o;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.t;

import java.io.IOException;

import okhttp3.aa;

/**
 * Twitter login: reuse or start a session, then read the profile from verifyCredentials and hand
 * it on.
 */
public class TwitterLogin {

    /**
     * Only the first init applies. A later key and secret are ignored.
     */
    private static boolean initialized;

    private static h authClient;

    public static void init(Context context,String key,String secret){
        if(!initialized){
            TwitterAuthConfig config = new TwitterAuthConfig(key,secret);
            o twitterConfig = new o.a_2(context)
                    .a(config)
                    .a();
            m.a(twitterConfig);
            initialized = true;
        }
    }

    public static void login(Activity activity, final LoginSimpleListener listener){
        if(!initialized){
            // Code -1 means init has not run. The listener must be non-null here.
            listener.onError(-1,"no login");
        } else {
            t session = q.a().f().b();
            // reuse the active session while its token is still valid
            if (session != null && !session.a().a()) {
                loginWithSession(listener);
                return;
            }

            // Created on the first login and kept, because onActivityResult forwards results to
            // it. Before that, results are dropped.
            if(null == authClient){
                authClient = new h();
            }

            authClient.a(activity, new com.twitter.sdk.android.core.c<t>() {
                @Override
                public void a(j<t> result) {
                    loginWithSession(listener);
                }

                @Override
                public void a(TwitterException e) {
                    if(null != listener){
                        // Every failure here is reported as -1, so callers cannot tell failures
                        // apart by code.
                        listener.onError(-1,e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * On success, sends the profile with thirdPartyToken to the account center. Errors and onStart
     * pass through.
     */
    public static void loginAndRegister(Activity activity, final String thirdPartyToken,final LoginStatusListener listener){
        login(activity, new LoginSimpleListener() {
            @Override
            public void onSuccess(UserProfile profile) {
                submitProfile(profile,thirdPartyToken,listener);
            }

            @Override
            public void onError(int code, String message) {
                if(null != listener){
                    listener.onError(code,message);
                }
            }

            @Override
            public void onStart() {
                if(null != listener){
                    listener.onStart();
                }
            }
        });
    }

    /**
     * Sent to the account center as a TWITTER account.
     */
    public static void submitProfile(final UserProfile profile, final String thirdPartyToken, final LoginStatusListener listener) {
        AccountCenterApi.loginThirdParty(AccountType.TWITTER, thirdPartyToken, profile, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(null != authClient){
            authClient.a(requestCode, resultCode, data);
        }
    }

    public static void fetchProfile(final LoginCallback callback){
        b_2<User> userCall = q.a().h().a().verifyCredentials(true, false, true);
        userCall.a(new a.d<User>() {
            @Override
            public void a(b_2<User> call, l<User> response) {
                aa errorBody = response.e();
                // Success is decided only by errorBody being null. Gender and birthday are never
                // set, so they stay null.
                if(null == errorBody){
                    UserProfile profile = new UserProfile();
                    User user = response.d();

                    profile.setOpenId(user.idStr);
                    profile.setNickname(user.name);
                    profile.setAvatar(user.profileImageUrl);
                    profile.setEmail(user.email);
                    // Hyphens become underscores, e.g. "en-gb" becomes "en_gb".
                    profile.setLocale(user.lang.replace("-","_"));


                    callback.onSuccess(profile);
                } else {
                    try {
                        callback.onError(response.a(),errorBody.g());
                    } catch (IOException exception) {
                        callback.onError(-1, exception.getMessage());
                    }
                }
            }

            @Override
            public void a(b_2<User> call, Throwable t) {
                // Request failures are reported as -1 with the throwable's message.
                callback.onError(-1, t.getMessage());
            }
        });
    }

    private static void loginWithSession(final LoginSimpleListener listener){
        fetchProfile(new LoginCallback() {
            @Override
            public void onSuccess(UserProfile profile) {
                if(null != listener){
                    listener.onSuccess(profile);
                }
            }

            @Override
            public void onError(int code, String message) {
                if(null != listener){
                    listener.onError(code, message);
                }
            }
        });


    }

    public static void logout(){
        t session = q.a().f().b();

        // Acts only when a session exists. The auth client is kept.
        if(session != null){
            q.a().f().c();
        }
    }

}
