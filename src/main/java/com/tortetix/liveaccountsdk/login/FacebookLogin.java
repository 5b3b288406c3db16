/*
 * Wraps the Facebook SDK login. init must run first to initialize the SDK and create the shared
 * CallbackManager, and the host Activity must forward its results through onActivityResult so the
 * registered callback fires. A login reuses an unexpired current access token; otherwise it
 * registers a callback and starts the read-permission flow. Either way a Graph me request fills a
 * UserProfile, which the register variants pass with a caller token to AccountCenterApi as a
 * Facebook third-party login.
 */
package com.tortetix.liveaccountsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tortetix.http.ServicesLog;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.login.callback.LoginCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookLogin {

    /**
     * Guards init so the SDK and callbackManager are created only once; login reports error -1
     * while it is false.
     */
    private static boolean initialized;

    /**
     * Shared by the callback registration and onActivityResult; it stays null until init runs.
     */
    public static CallbackManager callbackManager;

    public static void init(Context context){
        if(!initialized){
            FacebookSdk.sdkInitialize(context);
            callbackManager = CallbackManager.Factory.create();
            ServicesLog.d("facebook", "facebook init success");
            initialized = true;
        }
    }

    public static void login(Activity activity, final LoginSimpleListener listener){
        if(!initialized){
            // The listener is called without a null check here, so it must be non-null on this
            // path.
            listener.onError(-1,"no login");
            return;
        }

        List<String> permissions = Arrays.asList("public_profile", "user_birthday");
        loginWithPermissions(activity,permissions,listener);
    }

    public static void loginWithPermissions(Activity activity,List<String> permissions,final LoginSimpleListener listener){
        // An unexpired cached token skips the login UI and goes straight to the profile fetch.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(null != token && !token.isExpired()){
            loginWithToken(token, listener);
            return;
        }
        // A new callback is registered on each interactive login, and it fires only after
        // onActivityResult forwards the result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginWithToken(loginResult.getAccessToken(), listener);
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported to the listener through onStart, and the SDK
                // session is then logged out.
                if(null != listener){
                    listener.onStart();
                }
                logout();
            }

            @Override
            public void onError(FacebookException exception) {
                ServicesLog.d("facebook", "FacebookException : " + exception.getMessage());
                if(null != listener){
                    // Code -3 marks errors raised by the SDK's login flow, after which the session
                    // is logged out.
                    listener.onError(-3,exception.getMessage());
                }
                logout();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public static void registerWithFacebookPermissions(Activity activity, final String thirdPartyToken, List<String> permissions, final LoginStatusListener listener){
        // Adapts the simple listener to a LoginStatusListener: a fetched profile is submitted to
        // the account center, and errors and the cancel signal (onStart) are forwarded unchanged.
        loginWithPermissions(activity, permissions, new LoginSimpleListener() {
            @Override
            public void onSuccess(UserProfile profile) {
                ServicesLog.d("facebook", "fbRegister  onSuccess ");
                submitProfile(profile,thirdPartyToken,listener);
            }

            @Override
            public void onError(int code, String message) {
                ServicesLog.d("facebook", "fbRegister  onFailure = " + message);
                if(null != listener){
                    listener.onError(code,message);
                }
            }

            @Override
            public void onStart() {
                ServicesLog.d("facebook", "fbRegister  onCancel ");
                if(null != listener){
                    listener.onStart();
                }
            }
        });
    }

    public static void registerWithFacebook(Activity activity, final String thirdPartyToken, final LoginStatusListener listener){
        List<String> permissions = Arrays.asList("public_profile", "user_birthday");
        registerWithFacebookPermissions(activity,thirdPartyToken,permissions,listener);
    }
    public static void submitProfile(final UserProfile profile, final String thirdPartyToken, final LoginStatusListener listener) {
        AccountCenterApi.loginThirdParty(AccountType.FACEBOOK, thirdPartyToken, profile, listener);
    }

    public static void logout(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Call from Activity.onActivityResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Does nothing before init, because the callback manager does not exist yet.
        if(null != callbackManager){
            callbackManager.onActivityResult(requestCode,resultCode,data);
            ServicesLog.d("facebook", "requestCode = " + requestCode + ",resultCode = " + resultCode);
        }
    }

    public static void fetchProfile(AccessToken token,final LoginCallback callback){
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,birthday,gender,locale,email");
        // The request is built with the SDK's current access token; the token argument is not
        // passed to it.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                FacebookRequestError error = response.getError();

                // Fields missing from the response become empty strings through optString.
                if (error == null) {

                    UserProfile profile = new UserProfile();

                    String openId = object.optString("id");
                    String nickname = object.optString("name");
                    String birthday = object.optString("birthday");
                    String gender = object.optString("gender");
                    String locale = object.optString("locale");
                    String email = object.optString("email");
                    // The avatar is built from the user id as the Graph picture path for that id,
                    // rather than read from the response.
                    String url = String.format("http://graph.facebook.com/%s/picture",openId);

                    profile.setOpenId(openId);
                    profile.setNickname(nickname);
                    profile.setBirthday(birthday);
                    profile.setGender(gender);
                    profile.setAvatar(url);
                    profile.setLocale(locale);
                    profile.setEmail(email);

                    callback.onSuccess(profile);

                } else {
                    // Graph errors pass the SDK's error code and message to the callback.
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });

        request.setParameters(parameters);
        // Runs asynchronously, so the callback fires later, when the response arrives.
        request.executeAsync();
    }

    private static void loginWithToken(AccessToken token,final LoginSimpleListener listener){
        ServicesLog.d("facebook", "facebook Permissions：" + token.getPermissions());
        ServicesLog.d("facebook", "facebook DeclinedPermissions：" + token.getDeclinedPermissions());
        // Bridges the fetch callback to the listener and skips the calls when no listener was
        // given.
        fetchProfile(token, new LoginCallback() {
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

}
