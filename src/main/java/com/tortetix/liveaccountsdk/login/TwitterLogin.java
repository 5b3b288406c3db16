/*
 * Drives Twitter login through the Twitter kit. init builds the config from a key and secret once.
 * login reuses an active, unexpired session or authorizes through a lazily created
 * TwitterAuthClient, and either way the profile comes from the account's verify-credentials call.
 * The host must forward activity results to onActivityResult so authorization completes.
 * loginAndRegister passes the resulting profile with a caller token to AccountCenterApi as a
 * Twitter third-party login.
 */
package com.tortetix.liveaccountsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.login.callback.LoginCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterLogin {

    /**
     * Set once by init, which makes later init calls no-ops; login reports -1 while it is false.
     */
    private static boolean initialized;

    /**
     * Created on the first interactive login; onActivityResult does nothing until then.
     */
    private static TwitterAuthClient authClient;

    public static void init(Context context,String key,String secret){
        if(!initialized){
            TwitterAuthConfig config = new TwitterAuthConfig(key,secret);
            TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                    .twitterAuthConfig(config)
                    .build();
            Twitter.initialize(twitterConfig);
            initialized = true;
        }
    }

    public static void login(Activity activity, final LoginSimpleListener listener){
        if(!initialized){
            // The listener is called without a null check here, so it must be non-null.
            listener.onError(-1,"no login");
        } else {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // reuse the active session while its token is still valid
            if (session != null && !session.getAuthToken().isExpired()) {
                loginWithSession(listener);
                return;
            }

            if(null == authClient){
                authClient = new TwitterAuthClient();
            }

            // The Result is not read; the profile fetch goes through TwitterCore's API client,
            // which uses the now-active session.
            authClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    loginWithSession(listener);
                }

                @Override
                public void failure(TwitterException e) {
                    if(null != listener){
                        listener.onError(-1,e.getMessage());
                    }
                }
            });
        }
    }

    public static void loginAndRegister(Activity activity, final String thirdPartyToken,final LoginStatusListener listener){
        // Adapts the simple listener: a fetched profile is submitted to the account center, and
        // errors and onStart are forwarded.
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

    public static void submitProfile(final UserProfile profile, final String thirdPartyToken, final LoginStatusListener listener) {
        AccountCenterApi.loginThirdParty(AccountType.TWITTER, thirdPartyToken, profile, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(null != authClient){
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void fetchProfile(final LoginCallback callback){
        // The flags follow the kit's includeEntities, skipStatus, includeEmail order.
        Call<User> userCall = TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(true, false, true);
        userCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                ResponseBody errorBody = response.errorBody();
                // A null error body means a successful response, so body() holds the user.
                if(null == errorBody){
                    UserProfile profile = new UserProfile();
                    User user = response.body();

                    profile.setOpenId(user.idStr);
                    profile.setNickname(user.name);
                    profile.setAvatar(user.profileImageUrl);
                    profile.setEmail(user.email);
                    // The locale swaps hyphens for underscores, so "en-GB" becomes "en_GB".
                    profile.setLocale(user.lang.replace("-","_"));


                    callback.onSuccess(profile);
                } else {
                    try {
                        // For an HTTP error, the status code and raw error body text go to the
                        // callback; if reading the body fails, -1 is reported instead.
                        callback.onError(response.code(),errorBody.string());
                    } catch (IOException exception) {
                        callback.onError(-1, exception.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Transport failures such as network errors report -1 with the throwable's
                // message.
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
        // Clears the kit's active session only when one exists; authClient is kept for the next
        // login.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        if(session != null){
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

}
