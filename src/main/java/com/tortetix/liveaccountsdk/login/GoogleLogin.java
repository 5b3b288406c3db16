/*
 * Runs Google sign-in through a static GoogleApiClient that init builds with profile, email and
 * Plus scopes. signIn stores the listener, connects the client and starts the sign-in activity.
 * The host must pass the result to onActivityResult, which reads the account, adds Plus person
 * data when that API is connected, saves a JSON profile in PreferenceStore and reads it back into
 * a UserProfile for the stored listener. registerWithGoogle chains this into AccountCenterApi as a
 * Google third-party login.
 */
package com.tortetix.liveaccountsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.http.ServicesLog;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.api.AccountCenterApi;
import com.tortetix.liveaccountsdk.api.PreferenceStore;
import com.tortetix.liveaccountsdk.login.callback.LoginCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {

    /**
     * A non-null value means initialized; signIn, onActivityResult and signOut all use it.
     */
    private static GoogleApiClient apiClient;


    /**
     * Request code that identifies this class's sign-in result in onActivityResult.
     */
    private static int REQUEST_SIGN_IN = 4405;

    /**
     * Only the latest signIn's listener is kept, so a second signIn before the result arrives
     * replaces the first.
     */
    private static LoginSimpleListener pendingCallback;

    public static void init(Context context){
        if(!isInitialized()){
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("profile"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .requestProfile()
                    .requestEmail()
                    .build();

            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API,signInOptions)
                    .addApi(Plus.API)
                    .build();
        }
    }

    public static void signIn(Activity activity,final LoginSimpleListener callback){
        if(null == apiClient) {
            // The listener is called without a null check here, so it must be non-null.
            callback.onError(-1, "no login");
            return;
        }

        pendingCallback = callback;
        // The connection proceeds asynchronously; onActivityResult later checks isConnected before
        // it uses Plus.
        apiClient.connect(2);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results with another request code, or with no data, are ignored and leave
        // pendingCallback uncalled.
        if(requestCode == REQUEST_SIGN_IN && data != null){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if(result.isSuccess()){
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                Person person = null;

                // Plus person data is used only if the client finished connecting with Plus;
                // otherwise the account alone fills the profile.
                if(apiClient.isConnected() && apiClient.hasConnectedApi(Plus.API)){
                    person = Plus.PeopleApi.getCurrentPerson(apiClient);
                    ServicesLog.d("GoogleLogin","has plus");
                } else {
                    ServicesLog.d("GoogleLogin","no plus");
                }

                // The profile goes through preferences, saved and then read back, so the listener
                // gets the same data that a later fetchSavedProfile returns.
                saveProfile(person,signInAccount);
                fetchSavedProfile(new LoginCallback() {
                    @Override
                    public void onSuccess(UserProfile profile) {
                        if(null != pendingCallback){
                            pendingCallback.onSuccess(profile);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if(null != pendingCallback){
                            pendingCallback.onError(code,message);
                        }
                    }
                });
            } else {
                if(null != pendingCallback){
                    Status status = result.getStatus();
                    // A failed sign-in forwards the Status code and message.
                    pendingCallback.onError(status.getStatusCode(),status.getStatusMessage());
                }
            }
        }
    }

    public static void registerWithGoogle(Activity activity,final String thirdPartyToken,final LoginStatusListener listener){
        signIn(activity, new LoginSimpleListener() {
            @Override
            public void onSuccess(UserProfile profile) {
                submitProfile(profile,thirdPartyToken,listener);
            }

            @Override
            public void onError(int code, String message) {
                if(null != listener){
                    listener.onError(code, message);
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
        AccountCenterApi.loginThirdParty(AccountType.GOOGLE, thirdPartyToken, profile, listener);
    }

    public static void signOut(){
        // Does nothing when the client is not connected; apiClient must be non-null, so init must
        // have run.
        if(apiClient.isConnected()){
            Auth.GoogleSignInApi.signOut(apiClient);
            apiClient.disconnect();
        }
    }

    /**
     * Without a person, gender is stored as 0 and birthday as empty, and locale is left out, so it
     * reads back as an empty string.
     */
    private static void saveProfile(Person person, GoogleSignInAccount account) {

        JSONObject jsonObject = new JSONObject();
        try {
            if(null == person){
                jsonObject.put("name", account.getDisplayName());
                // The avatar always comes from the account, even when person data exists.
                jsonObject.put("avatar",account.getPhotoUrl());
                jsonObject.put("openid", account.getId());
                jsonObject.put("gender",0);
                jsonObject.put("birthday","");
                jsonObject.put("email",account.getEmail());
            } else {
                jsonObject.put("name", person.getDisplayName());
                jsonObject.put("avatar",account.getPhotoUrl());
                jsonObject.put("openid", person.getId());
                jsonObject.put("gender",person.getGender());
                jsonObject.put("birthday",person.getBirthday());
                jsonObject.put("locale",person.getLanguage());
                jsonObject.put("email",account.getEmail());
            }

            // A JSONException skips the save, so any profile saved earlier stays in place.
            PreferenceStore.getInstance(AccountSdk.getContext()).putString("GoogleLogin_profile_key",jsonObject.toString());
        } catch (JSONException e) {

        }
    }

    public static void fetchSavedProfile(final LoginCallback callback){
        String profileString = PreferenceStore.getInstance(AccountSdk.getContext()).getString("GoogleLogin_profile_key", "");
        // When nothing was saved, the empty default triggers error -1.
        if(TextUtils.isEmpty(profileString)){
            callback.onError(-1, "no login");
            return;
        }

        UserProfile userProfile = new UserProfile();
        try {
            // Unparseable saved text reports -2. Missing keys read as empty strings, and a numeric
            // gender becomes its string form, for example 0 becomes "0".
            JSONObject jsonObject = new JSONObject(profileString);
            userProfile.setNickname(jsonObject.optString("name"));
            userProfile.setOpenId(jsonObject.optString("openid"));
            userProfile.setAvatar(jsonObject.optString("avatar"));
            userProfile.setGender(jsonObject.optString("gender"));
            userProfile.setBirthday(jsonObject.optString("birthday"));
            userProfile.setEmail(jsonObject.optString("email"));
            userProfile.setLocale(jsonObject.optString("locale"));
            callback.onSuccess(userProfile);
        } catch (JSONException exception) {
            callback.onError(-2, exception.getMessage());
        }
    }

    public static boolean isInitialized() {
        return apiClient != null;
    }
}
