/*
 * Sends account-center requests for third-party login, verification codes, registration, password
 * login and changes, logout, token refresh and account binding, and reports each outcome to a
 * callback supplied by the caller. Each public entry builds a JSON body, usually with a device
 * description, and wraps it in a signed request from one of three builder factories aimed at the
 * static base URL. It then queues the request through the shared HttpClient as an AsyncCall. Most
 * response handlers parse the body's error_result object, treat only the code "SUCCESS" as
 * success, and post the result to the main looper through one shared Handler. Successful logins,
 * registrations and refreshes store the returned token in AccessTokenManager, which logout and
 * token lookup read later.
 */
package com.tortetix.liveaccountsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Base64;
import com.tortetix.liveaccountsdk.AccessToken2;
import com.tortetix.liveaccountsdk.AccessTokenManager;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.SdkConfig;
import com.tortetix.liveaccountsdk.TokenCallback;
import com.tortetix.liveaccountsdk.device.DeviceInfo;
import com.tortetix.liveaccountsdk.login.FacebookLogin;
import com.tortetix.liveaccountsdk.login.GoogleLogin;
import com.tortetix.liveaccountsdk.login.TwitterLogin;
import com.tortetix.liveaccountsdk.login.callback.LoginFailCallback;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.login.callback.RegisterLoginCallback;
import com.tortetix.liveaccountsdk.login.instagram.InstagramLoginManager;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.tortetix.liveaccountsdk.register.GetCodeType;
import com.tortetix.liveaccountsdk.register.callback.AccountCallback;
import com.tortetix.liveaccountsdk.register.callback.ExistenceCallback;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every member is static, and the only shared state is the base URL
 * and the main-thread Handler.
 */
public class AccountCenterApi {

    /**
     * Base URL for every request path. It is declared above the static block, so this empty
     * initial value is assigned first and then replaced by setStage during class initialization.
     * If it were placed below the block, this initializer would run afterwards and overwrite the
     * chosen host with "".
     */
    private static String baseUrl = "";

    static {
        // Picks the host from the SDK's test-mode flag once, when the class is first loaded. To
        // switch later, call setStage explicitly; this affects only requests built afterwards,
        // because each method reads baseUrl when it builds its request.
        setStage(AccountSdk.isTestMode());
    }

    /**
     * Created during class initialization on the main looper, so every Runnable posted through it
     * runs on the application's main thread, whatever thread the HTTP client completes on. All
     * response handlers below share this one instance.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Chooses among three hosts. Staging is used whenever the flag is true; otherwise the client
     * id "glive" gets one production host and every other client id gets the other. The production
     * choice depends on what SdkConfig.getClientId() returns at the moment of this call.
     */
    public static void setStage(boolean staging) {

        if (staging) {
            baseUrl = "https://accountcenter.stage.tortetix.com";
        } else {

            // equals is called on the literal, so a null client id falls through to the default
            // production host instead of throwing.
            if ("glive".equals(SdkConfig.getClientId())) {
                baseUrl = "https://accountcenter.glive.live";
            } else {
                baseUrl = "https://accountcenter.tortetix.com";
            }
        }

    }

    /**
     * Starts a POST builder with the setup that every account-center POST shares: verification on,
     * the current millisecond timestamp and the client id as parameters, the X-Crypto header, and
     * the SDK secret key. The timestamp is fixed when this factory runs, not when the request is
     * sent.
     */
    private static Request.Builder newPostRequest() {

        Request.Builder builder = Http.post();
        builder.verify(true)
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("client_id", SdkConfig.getClientId())
                .addHeader("X-Crypto", "des")
                .secretKey(SdkConfig.getSecretKey());

        return builder;

    }

    /**
     * Same shared setup as newPostRequest, but for a GET. Only queryBinding uses it, and it adds
     * client_id before timestamp, the reverse of the POST factory's order.
     */
    private static Request.Builder newGetRequest() {

        Request.Builder builder = Http.get();
        builder.verify(true)
                .addParams("client_id", SdkConfig.getClientId())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addHeader("X-Crypto", "des")
                .secretKey(SdkConfig.getSecretKey());

        return builder;

    }

    /**
     * PUT variant of the shared setup; resetPassword is its only caller.
     */
    private static Request.Builder newPutRequest() {

        Request.Builder builder = Http.put();
        builder.verify(true)
                .addParams("client_id", SdkConfig.getClientId())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addHeader("X-Crypto", "des")
                .secretKey(SdkConfig.getSecretKey());

        return builder;

    }


    /**
     * Logs in with a third-party account.
     */
    public static void loginThirdParty(final AccountType accountType, final String visitorId,
                                       final UserProfile profile,
                                       final LoginStatusListener listener) {

        // Collects the fields the login endpoint reads: the provider's open id, the device
        // description and the provider nickname, plus the visitor id when one is supplied.
        final JSONObject data = new JSONObject();
        // The device JSON is built from the SDK's current activity context.
        final JSONObject deviceJson = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        try {
            data.put("open_id", profile.getOpenId());
            data.put("device", deviceJson);
            data.put("open_connect_user_name", profile.getNickname());
            // An empty or null visitorId leaves the key out entirely instead of sending an empty
            // value.
            if (!TextUtils.isEmpty(visitorId)) {
                data.put("visitor_id", visitorId);
            }
        } catch (JSONException e) {
            // A failure while filling the JSON is only logged. The request is still sent with
            // whatever fields were added before the exception.
            ServicesLog.e(e.getMessage());
        }

        // The account type's string becomes a path segment; for example, a type "t" gives
        // "/api/v3/t/login".
        String loginFlag = String.format("/api/v3/%s/login",accountType.getType());

        // The request is signed with the X-Signature header using the signature key. It is
        // authenticated with HTTP Basic credentials built from the client id and client secret,
        // and its body is the serialized data object.
        Request request = newPostRequest()
                .url(baseUrl)
                .path(loginFlag)
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(data.toString())
                .build();

        // All listener calls from this handler are posted to mainHandler, so the listener always
        // runs on the main thread after loginThirdParty has returned.
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(final Response response) {

                // The body is parsed regardless of the HTTP status; this handler never checks
                // response.isSuccessful().
                final String responseBody = response.getBody();

                try {

                    JSONObject resultObject = new JSONObject(responseBody);
                    // The server's verdict is read from the nested error_result object, not from
                    // the HTTP status. optString returns "" for a missing key, so a reply without
                    // error_code falls into the error branch.
                    JSONObject resultError = resultObject.optJSONObject("error_result");
                    final String errorCode = resultError.optString("error_code");
                    final String errorMessage = resultError.optString("error_msg");
                    final String token = resultObject.optString("token");
                    // optBoolean yields false when has_registered is absent, so a missing flag
                    // reads as not registered.
                    final boolean hasRegistered = resultObject.optBoolean("has_registered");

                    // Only the exact string "SUCCESS" counts as success; any other value,
                    // including "", takes the error branch.
                    if (errorCode.equals("SUCCESS")) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The token is stored on the main thread before the listener runs,
                                // so a listener that reads AccessTokenManager straight away sees
                                // the new token.
                                AccessTokenManager.getInstance().saveToken(token);

                                if (listener != null) {
                                    listener.onSuccess(profile, hasRegistered);
                                }
                            }
                        });

                    } else {

                        // A failure reports the HTTP status code from the response together with
                        // the server's error_msg; the error_code string itself is not passed on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(response.getCode(), errorMessage);
                                }
                            }
                        });

                    }


                } catch (final JSONException e) {

                    // -1 marks a body that could not be parsed as JSON, which keeps it distinct
                    // from the -2 used for transport failures below.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener!= null) {
                                listener.onError(-1, e.getMessage());
                            }

                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {

                // Failures where no HTTP response arrived are reported as -2 with the exception
                // message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(-2, e.getMessage());
                        }
                    }
                });

            }
        });

        // Queues the call and returns immediately; the listener is invoked later through
        // mainHandler.
        HttpClient.getInstance().sendAsyncCall(call);


    }

    /**
     * Builds an HTTP Basic Authorization value. The id and secret are joined with a colon,
     * converted to US-ASCII bytes, Base64-encoded by the project's encoder, and prefixed with
     * "Basic ". For example, client id "app" and secret "s3" are encoded from the text "app:s3".
     */
    private static String buildBasicAuth(String clientId, String clientSecret) {

        String credentials = clientId + ":" + clientSecret;

        // Java's US-ASCII encoder replaces any character it cannot map with '?', so a non-ASCII id
        // or secret is altered before encoding.
        byte[] credentialsBytes = credentials.getBytes(Charset.forName("US-ASCII"));
        byte[] encodedBytes = Base64.encodeBase64(credentialsBytes, false, false);
        return "Basic " + new String(encodedBytes);

    }


    /**
     * Requests a verification code for a mobile number.
     */
    public static void requestCode(String phone, GetCodeType codeType, RegisterCallback callback) {
        // Fixes the channel to "mobile", which selects both the phonenumber body key and the
        // "/api/v3/mobile/..." path.
        requestCodeByType("mobile", phone, codeType, callback);
    }

    /**
     * The first parameter is the channel name, "mobile" or "email". It chooses the body key for
     * the account and also forms the path segment; any other string sends neither phonenumber nor
     * email but still builds a path from that string. The callback must be non-null, because every
     * outcome calls it without a check.
     */
    private static void requestCodeByType(final String mobile, String account, GetCodeType codeType, final AccountCallback callback) {

        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else if (mobile.equals("email")) {

                jsonBody.put("email", account);
            }
            // The code type's own string is sent so the server knows which flow the code is for.
            jsonBody.put("verification_code_type", codeType.getType());
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // Example: channel "mobile" posts to "/api/v3/mobile/verification_code".
        Request request = newPostRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/verification_code",mobile))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    jsonObject.optString("verification_code_prefix");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // flag starts at -1 and is only compared with 0 below. The numbers given to
                    // INVALID_PARAM and FAIL therefore do not change behaviour: every code other
                    // than "SUCCESS", listed or not, ends in onError.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PARAM":
                            flag = 2;
                            break;

                        case "FAIL":
                            flag = 1;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The callback receives the HTTP status, the server's error_code
                                // string, and an Exception wrapping error_msg.
                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success carries only the literal "success"; no field from the
                                // reply is passed on.
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {
                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The parse exception itself is handed over, labelled "JSON_EXCEPTION"
                            // with code -1.
                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Network failures use -2 with the label "NETWORK_ERROR" and the original
                        // exception.
                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        // Asynchronous like the other requests, so requestCode returns before any reply arrives.
        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Verifies a verification code.
     * 错误码：-3局部错误码，本地常量
     */
    public static void verifyCode(String mobile, String verificationCode, GetCodeType codeType, RegisterCallback callback) {
        // Uses the "mobile" channel. Apart from the local empty-code check, callers can receive -1
        // for an unparseable reply, -2 for a transport failure, or the HTTP status with the
        // server's code for a rejection.
        checkVerificationCode("mobile", mobile, verificationCode, codeType, callback);
    }

    /**
     * Checks a code for an account on the given channel; every outcome, including the empty-code
     * case, goes to callback, which must be non-null.
     */
    private static void checkVerificationCode(final String mobile, final String account, String verificationCode, GetCodeType codeType, final AccountCallback callback) {
        // An empty or null code fails synchronously on the caller's thread, before any request is
        // built and without going through mainHandler.
        if (TextUtils.isEmpty(verificationCode)) {
            callback.onError(-3, "VERIFICATION_CODE_EMPTY", new Exception("verification code can not be empty"));
            return;
        }

        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            // For "mobile" the account goes under phonenumber. Any other channel name is used
            // directly as the key, so "email" yields an email field.
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else {

                jsonBody.put(mobile, account);
            }
            jsonBody.put("verification_code_type", codeType.getType());
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // The code travels in the URL path rather than the body: channel "mobile" and code
        // "123456" give "/api/v3/mobile/verification_code/123456".
        Request request = newPostRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/verification_code/%s",mobile,verificationCode))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // Success is decided by errorCode alone; the labels other than "SUCCESS" only
                    // set non-zero flags, and all of them lead to the same onError call.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "VERIFICATION_CODE_EXPIRED":
                            flag = 2;
                            break;

                        case "INVALID_VERIFICATION_CODE ":
                            flag = 3;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {
                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Registers a mobile account.
     */
    public static void registerMobile(String mobile, String visitorId, String password, RegisterCallback callback) {
        registerAccount("mobile", mobile, visitorId, password, callback);
    }

    /**
     * Registers an account on the given channel. The password is digested before it goes into the
     * body, and a non-empty visitorId is added as visitor_id.
     */
    private static void registerAccount(final String mobile, final String account, final String visitorId,
                                        final String password, final AccountCallback callback) {

        // Only the HexDigest.sha256Hex result of the password is placed in the body.
        String encodePwd = HexDigest.sha256Hex(password);

        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            jsonBody.put("password", encodePwd);
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else if (mobile.equals("email")) {

                jsonBody.put("email", account);
            }

            if (!TextUtils.isEmpty(visitorId)) {
                jsonBody.put("visitor_id", visitorId);
            }

        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // Example path for the public entry: "/api/v3/mobile/register".
        Request request = newPostRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/register",mobile))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    // The token is read before the outcome is known. optString gives "" if it is
                    // absent, and on failure the value is simply not used.
                    final String token = jsonObject.optString("token");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // As in the other handlers, only the "SUCCESS" comparison matters; the other
                    // labels route to onError just as unlisted codes do.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "USER_REGISTERED ":
                            flag = 2;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 3;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A successful registration stores the returned token before
                                // onSuccess, as a login does, so the token is available when the
                                // callback runs.
                                AccessTokenManager.getInstance().saveToken(token);
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {
                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Changes the bound mobile number.
     */
    public static void changeMobile(String mobileFrom, String mobileTo, RegisterCallback callback) {

        // The body holds the device description plus the old and new numbers; no verification code
        // or token is included in it.
        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            jsonBody.put("old_phonenumber", mobileFrom);
            jsonBody.put("new_phonenumber", mobileTo);

        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
        }


        // The path is fixed, so this operation exists only for the mobile channel.
        Request request = newPostRequest()
                .url(baseUrl)
                .path("/api/v3/mobile/change")
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 2;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This method never touches the stored token; success reports only
                                // the literal "success".
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Logs in with a mobile number and password.
     */
    public static void loginWithPassword(String mobile, String password, RegisterLoginCallback callback) {
        // The public overload differs by arity: it passes "mobile" as an extra leading argument to
        // reach the private four-argument version.
        loginWithPassword("mobile", mobile, password, callback);
    }

    /**
     * Password login on a channel: the password's digest and the account, under the channel's key,
     * go into the body.
     */
    private static void loginWithPassword(final String mobile, final String account, final String password, final AccountCallback callback) {

        String encodePwd = HexDigest.sha256Hex(password);

        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            jsonBody.put("password", encodePwd);
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else if (mobile.equals("email")) {

                jsonBody.put("email", account);
            }
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // The public entry posts to "/api/v3/mobile/login/password".
        Request request = newPostRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/login/password",mobile))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    // Read before the outcome check; "" when the reply has no token.
                    final String token = jsonObject.optString("token");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "INCORRECT_PASSWORD ":
                            flag = 2;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Stores the returned token on the main thread before reporting
                                // success, in the same order as the third-party login.
                                AccessTokenManager.getInstance().saveToken(token);

                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Resets the password.
     */
    public static void resetPassword(String account, String oldPwd, String newPwd, RegisterCallback callback) {

        // Calls the five-argument private overload with the "mobile" channel.
        resetPassword("mobile", account, oldPwd, newPwd, callback);

    }

    /**
     * Changes a known password: both the old and new passwords are digested and sent, and the
     * request is a PUT to "/api/v3/<channel>/password/reset".
     */
    private static void resetPassword(final String mobile, final String account, String oldPwd, String newPwd, final AccountCallback callback) {

        String encodeOldPwd = HexDigest.sha256Hex(oldPwd);
        // In org.json, put with a null value removes the key, so a null digest would drop
        // old_password. Replacing it with "" keeps the key present; the new password's digest has
        // no such substitution.
        if (encodeOldPwd == null) {
            encodeOldPwd = "";
        }
        String encodeNewPwd = HexDigest.sha256Hex(newPwd);

        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else if (mobile.equals("email")) {

                jsonBody.put("email", account);
            }
            jsonBody.put("old_password", encodeOldPwd);
            jsonBody.put("new_password", encodeNewPwd);

        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // Built by newPutRequest; the signing and headers otherwise match the POST calls.
        Request request = newPutRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/password/reset",mobile))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // Only "SUCCESS" reaches onSuccess; incorrect-password and same-password
                    // replies end in the same onError as any unlisted code.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "INCORRECT_OLD_PASSWORD ":
                            flag = 2;
                            break;

                        case "NEW_PASSWORD_SAME_TO_OLD_PASSWORD ":
                            flag = 3;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Sets a new password for an account whose password was forgotten.
     */
    public static void retrieveMobilePassword(String mobile, String password, RegisterCallback callback) {
        retrievePassword("mobile", mobile, password, callback);
    }

    /**
     * Unlike resetPassword, only the new password's digest is sent, together with the account
     * under the channel's key. The path is "/api/v3/<channel>/password/retrieve".
     */
    private static void retrievePassword(final String mobile, String account, final String password, final AccountCallback callback) {

        String encodePwd = HexDigest.sha256Hex(password);
        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            if (mobile.equals("mobile")) {
                jsonBody.put("phonenumber", account);
            } else if (mobile.equals("email")) {

                jsonBody.put("email", account);
            }
            jsonBody.put("password", encodePwd);
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // Posts to "/api/v3/mobile/password/retrieve" when reached through retrieveMobilePassword.
        Request request = newPostRequest()
                .url(baseUrl)
                .path(String.format("/api/v3/%s/password/retrieve",mobile))
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 2;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Checks whether a mobile number is already registered.
     */
    public static void checkMobileExists(String mobile, ExistenceCallback<Boolean> callback) {

        // The body has just the device description and the phone number being checked.
        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device", jsonObject);
            jsonBody.put("phonenumber", mobile);

        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // The path is fixed to the mobile channel.
        Request request = newPostRequest()
                .url(baseUrl)
                .path("/api/v3/mobile/existing")
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    // Declared final so the success Runnable can read the existing flag from the
                    // parsed object later, on the main thread.
                    final JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // Success still means exactly "SUCCESS"; any other code reports an error
                    // rather than a false result.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 2;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // optBoolean returns false when existing is absent or not
                                // convertible to a boolean, so an incomplete SUCCESS reply reports
                                // the number as not registered.
                                callback.onSuccess(jsonObject.optBoolean("existing"));

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }



    /*
     * 请求退出登录
     */
    public static void logout(final AccountType accountType, final LoginFailCallback callback) {

        // Without a valid token, no server call is made and the method returns synchronously. The
        // stored token is cleared and onBannersFailed is called, both only when a callback is
        // given, and the provider matching accountType is signed out.
        if (!AccessTokenManager.getInstance().hasValidToken()) {
            if(callback!= null) {
                // Clearing the token sits inside the callback null check, so a null callback
                // leaves the stored token untouched on this path.
                AccessTokenManager.getInstance().clearToken();

                callback.onBannersFailed();
            }
            // The provider sign-out runs whether or not a callback is given, and only for the four
            // listed types; other account types do nothing more here.
            if (accountType == AccountType.FACEBOOK) {
                FacebookLogin.logout();
            }
            if (accountType == AccountType.TWITTER) {
                TwitterLogin.logout();
            }
            if (accountType == AccountType.GOOGLE) {
                GoogleLogin.signOut();
            }
            if (accountType == AccountType.INSTAGRAM) {
                InstagramLoginManager.logout();
            }
            return;
        }


        // Plain concatenation: a type "t" gives "/api/v3/t/logout".
        String path = "/api/v3/"+accountType.getType() + "/logout";

        JSONObject jsonObject = new JSONObject();
        final JSONObject deviceJson = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());
        try {
            jsonObject.put("device", deviceJson);
            // Sends the current access token string in the body. This read happens after
            // hasValidToken returned true.
            jsonObject.put("access_token", AccessTokenManager.getInstance().getToken().getAccessToken());
        } catch (JSONException e) {
        }

        // Authenticated with Basic client credentials like the login calls, not with an
        // X-Auth-Token header.
        Request request = newPostRequest()
                .url(baseUrl)
                .path(path)
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonObject.toString())
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                // Unlike the other handlers, logout decides by HTTP status through isSuccessful()
                // and never parses the body.
                if (response.isSuccessful()) {
                    // These provider sign-outs run inside onComplete, on whatever thread the HTTP
                    // client uses, not through mainHandler.
                    if (accountType == AccountType.FACEBOOK) {
                        FacebookLogin.logout();
                    }
                    if (accountType == AccountType.TWITTER) {
                        TwitterLogin.logout();
                    }
                    if (accountType == AccountType.GOOGLE) {
                        GoogleLogin.signOut();
                    }
                    if (accountType == AccountType.INSTAGRAM) {
                        InstagramLoginManager.logout();
                    }

                    // Clearing the stored token again depends on callback being non-null.
                    // clearToken runs right here on the response thread; only the notification is
                    // posted to the main thread.
                    if(callback!= null) {
                        AccessTokenManager.getInstance().clearToken();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onBannersFailed();

                            }
                        });
                    }

                } else {
                    // On a non-successful status, the stored token and provider sessions are left
                    // as they were. The callback receives the status code and an Exception built
                    // from the response message.
                    if(callback!= null) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), new Exception(response.getMessage()));

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final Exception e) {

                // Transport failures report -2 with the exception, and the local token is kept.
                if(callback!= null) {


                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-2, e);

                        }
                    });
                }

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }


    /**
     * 获取token，如果token为空，不会触发登录
     */
    public static void getAccessToken(final TokenCallback callback ) {
        // Answers from the stored token, contacting the server only when that token is no longer
        // valid.
        AccessToken2 accessToken = AccessTokenManager.getInstance().getToken();
        if(accessToken == null){
            // With no stored token, the callback gets 401 with "NO_LOGIN" synchronously, on the
            // caller's thread.
            callback.onError(HttpURLConnection.HTTP_UNAUTHORIZED, "NO_LOGIN");
            return;
        }

        // A valid token is delivered at once on the caller's thread, while the refresh path
        // delivers later through mainHandler, so callers must accept both timings.
        if (accessToken.isValid()) {
            callback.onSuccess(accessToken.getAccessToken());
        } else {
            // An invalid token triggers a server refresh, whose result reaches the same callback.
            refreshToken(callback);
        }
    }


    /**
     * 刷新accessToken
     */
    public static void refreshToken(final TokenCallback callback){
        // Needs a stored token with a non-empty refresh token; otherwise it fails synchronously
        // with 401 "NO_LOGIN", the same as getAccessToken.
        AccessToken2 accessToken = AccessTokenManager.getInstance().getToken();
        if(accessToken == null || TextUtils.isEmpty(accessToken.getRefreshToken())){
            callback.onError(HttpURLConnection.HTTP_UNAUTHORIZED, "NO_LOGIN");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        final JSONObject deviceJson = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());
        try {
            jsonObject.put("device", deviceJson);
            // The refresh token is the only user credential in the body; the Basic client
            // credentials go in the header.
            jsonObject.put("refresh_token", accessToken.getRefreshToken());
        } catch (JSONException e) {
        }

        Request request = newPostRequest()
                .url(baseUrl)
                .path("/api/v3/token/refresh")
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", buildBasicAuth(SdkConfig.getClientId(), SdkConfig.getClientSecret()))
                .content(jsonObject.toString())
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    // The new token text is taken from the reply, or "" if it is absent.
                    final String newToken = jsonObject.optString("token");

                    final String errorCode = jsonObjectError.optString("error_code");
                    jsonObjectError.optString("error_msg");
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "FAIL":
                            flag = 1;
                            break;

                        case "INVALID_PARAM":
                            flag = 2;
                            break;

                        default:
                            break;
                    }

                    // Any errorCode other than "SUCCESS" sends the HTTP status and the error_code
                    // string, not error_msg, to the callback, because TokenCallback takes only a
                    // code and a message.
                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode);

                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // saveToken returns the stored AccessToken2, and the callback
                                // receives that object's access token rather than the raw token
                                // text from the reply.
                                AccessToken2 accessToken2 = AccessTokenManager.getInstance().saveToken(newToken);
                                callback.onSuccess(accessToken2.getAccessToken());

                            }
                        });
                    }

                } catch (final JSONException e) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The JSON exception is not passed on, since TokenCallback has no
                            // parameter for it; -1 marks an unreadable body.
                            callback.onError(-1, "JSON_EXCEPTION");

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {


                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Reported as -2 with "NETWORK_ERROR"; the exception is dropped for the
                        // same reason.
                        callback.onError(-2, "NETWORK_ERROR");

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Binds another account to the account of the given type.
     * For a mobile binding the password is sent hashed, otherwise it is sent as the user name.
     */
    public static void bindAccount(AccountType fromType, AccountType bindingAccountType, String idType, String password, String authToken, RegisterCallback callback) {

        // Builds the binding request for the account identified by authToken.
        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());


        JSONObject jsonBody = new JSONObject();
        JSONObject userAttachInfo = new JSONObject();

        // The source account type forms the path: a type "t" gives "/api/v3/t/binding".
        String path = String.format("/api/v3/%s/binding",fromType.getType());

        try {
            jsonBody.put("device", jsonObject);
            // The bound type is sent as String.valueOf of the enum, which is its toString result,
            // not the getType() string used in paths.
            jsonBody.put("binding_register_type", String.valueOf(bindingAccountType));
            jsonBody.put("binding_identity_id", idType);
            if (bindingAccountType == AccountType.MOBILE) {
                userAttachInfo.put("password", HexDigest.sha256Hex(password));
            } else {
                userAttachInfo.put("open_connect_user_name", password);
            }
            // The password digest or name sits inside a nested binding_account_attach_info object,
            // not at the top level of the body.
            jsonBody.put("binding_account_attach_info", userAttachInfo);
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }


        // Authorized by the caller's authToken in X-Auth-Token, instead of the Basic client
        // credentials the login calls use.
        Request request = newPostRequest()
                .url(baseUrl)
                .path(path)
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Auth-Token", authToken)
                .content(jsonBody.toString())
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    // Only "SUCCESS" leads to onSuccess; every other label produces the same
                    // onError call with the server's code and message.
                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "USER_NOT_FOUND ":
                            flag = 2;
                            break;

                        case "USER_HAS_BOUND ":
                            flag = 3;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 4;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The callback receives only "success"; nothing from the reply is
                                // forwarded.
                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Unbinds an account from the account of the given type.
     */
    public static void unbindAccount(AccountType fromType, AccountType bindingAccountType, String idType, String authToken, RegisterCallback callback) {

        // Same shape as bindAccount, using unbinding_ keys and no attach info; the bound type
        // again goes through String.valueOf.
        final JSONObject jsonObject = DeviceInfo.getDeviceJson(AccountSdk.getActivityContext());

        JSONObject jsonBody = new JSONObject();
        // A type "t" gives "/api/v3/t/unbinding".
        String path = String.format("/api/v3/%s/unbinding",fromType.getType());
        try {
            jsonBody.put("device", jsonObject);
            jsonBody.put("unbinding_register_type", String.valueOf(bindingAccountType));
            jsonBody.put("unbinding_identity_id", idType);
        } catch (JSONException e) {
            ServicesLog.e(e.getMessage());
            ServicesLog.e(String.valueOf(e));
        }

        // Uses the X-Auth-Token header with the caller's token, like bindAccount.
        Request request = newPostRequest()
                .url(baseUrl)
                .path(path)
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Auth-Token", authToken)
                .content(jsonBody.toString())
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");

                    int flag = -1;
                    // Reuses bindAccount's list of codes; behaviour still depends only on whether
                    // errorCode equals "SUCCESS".
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "USER_NOT_FOUND ":
                            flag = 2;
                            break;

                        case "USER_HAS_BOUND ":
                            flag = 3;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 4;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onSuccess("success");

                            }
                        });
                    }

                } catch (final JSONException e) {
                    ServicesLog.e(e.getMessage());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * Queries the account bound to the account of the given type.
     */
    public static void queryBinding(AccountType fromType, String authToken, RegisterCallback callback) {

        // Same path as bindAccount but requested with GET, so the HTTP method alone separates
        // querying from binding.
        String path = String.format("/api/v3/%s/binding",fromType.getType());

        // No content is set. The GET factory still adds client_id and timestamp as parameters, and
        // the request is signed and carries X-Auth-Token.
        Request request = newGetRequest()
                .url(baseUrl).
                path(path)
                .sign(true, "X-Signature", SdkConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Auth-Token", authToken)
                .build();


        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            @Override
            public void onComplete(final Response response) {

                String responseBody = response.getBody();

                try {

                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject jsonObjectError = jsonObject.optJSONObject("error_result");
                    final String errorCode = jsonObjectError.optString("error_code");
                    final String errorDes = jsonObjectError.optString("error_msg");
                    // binding_account is read as a string, and optString gives "" when the field
                    // is absent, so a SUCCESS reply without it yields onSuccess("").
                    final String account = jsonObject.optString("binding_account");

                    int flag = -1;
                    switch (errorCode) {
                        case "SUCCESS":
                            flag = 0;
                            break;

                        case "INVALID_PHONENUMBER":
                            flag = 1;
                            break;

                        case "USER_NOT_FOUND ":
                            flag = 2;
                            break;

                        case "USER_HAS_BOUND ":
                            flag = 3;
                            break;

                        case "VERIFICATION_CODE_AUTH_NOT_PRESENT ":
                            flag = 4;
                            break;

                        default:
                            break;
                    }

                    if (flag != 0) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onError(response.getCode(), errorCode, new Exception(errorDes));

                            }
                        });

                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The bound account string is the only data passed to the
                                // callback.
                                callback.onSuccess(account);

                            }
                        });
                    }

                } catch (final JSONException e) {

                    ServicesLog.e(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(-1, "JSON_EXCEPTION", e);

                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        callback.onError(-2, "NETWORK_ERROR", e);

                    }
                });

            }
        });

        HttpClient.getInstance().sendAsyncCall(call);

    }


}
