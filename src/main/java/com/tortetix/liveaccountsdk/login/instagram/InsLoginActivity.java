/*
 * Runs the Instagram OAuth authorization-code flow inside a full-screen WebView and returns the
 * outcome to the caller as an activity result. onCreate loads the authorize page built from intent
 * extras. The WebView client watches redirects, and when one starts with redirectUri and carries a
 * code, requestAccessToken exchanges that code through an asynchronous POST. The JSON reply is
 * parsed into either an InstagramSession or an InsLoginError. Both outcomes go through
 * deliverSession or deliverError, which store the result in a field and post a message to a
 * main-looper Handler that sets the result intent and finishes. If the activity is destroyed with
 * neither field set, onDestroy delivers a default error instead.
 */
package com.tortetix.liveaccountsdk.login.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.liveaccountsdk.login.instagram.webview.SafeWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class InsLoginActivity extends Activity {

    /**
     * Kept in a field so onDestroy can destroy it.
     */
    private LoginWebView webView;

    private String clientId;
    private String clientSecret;
    private String redirectUri;
    /**
     * Defaults to true and is overwritten from the is_save_password extra in loadAuthPage. When it
     * is false, WebView cookies are cleared on create and on destroy.
     */
    private boolean savePassword = true;

    /**
     * Set by deliverSession or deliverError once a result exists, and read by the handler when it
     * finishes. If both are still null, onDestroy takes that as the user leaving without a result.
     */
    private InstagramSession session;
    private InsLoginError error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new LoginWebView(this);
        webView.setId(webView.hashCode());
        webView.setLayoutParams(mLayoutParams);

        setContentView(webView);

        // Must run before the savePassword check below, because loadAuthPage is where that flag is
        // read from the intent.
        loadAuthPage();
		// Removing all cookies keeps an earlier Instagram web sign-in from being reused on this
		// page.
		if(!savePassword) {
			CookieSyncManager.createInstance(InsLoginActivity.this);
			CookieManager.getInstance().removeAllCookie();
		}
    }

    /**
     * Only uses the default behaviour; leaving this way ends in onDestroy, which reports the
     * default error.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServicesLog.d("销毁InsLoginActivity");
        if (webView != null) {
            ServicesLog.d("开始Destroy webview");
            webView.destroy();
        }
		if(!savePassword) {
			CookieSyncManager.createInstance(InsLoginActivity.this);
			CookieManager.getInstance().removeAllCookie();
		}
        // Reached when the activity ends before any redirect, token reply or load error produced a
        // result. The posted message runs after destruction, so finishWithError records the result
        // and returns early because the activity is already finishing.
        if (session == null && error == null) {
            error = new InsLoginError();
            ServicesLog.d("用户按返回键键退出");
            deliverError(error);
        }
    }

    /**
     * Reads client_id, client_secret, redirect_uri and is_save_password from the launching intent
     * and puts the first and third into the URL as given.
     */
    private void loadAuthPage() {
        Intent intent = getIntent();
        clientId = intent.getStringExtra("client_id");
        clientSecret = intent.getStringExtra("client_secret");
        redirectUri = intent.getStringExtra("redirect_uri");
        savePassword = intent.getBooleanExtra("is_save_password", true);

        String url = "https://api.instagram.com/oauth/authorize/?"
                + "client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code";

        // Failures while loading are only logged here and do not deliver an error.
        try {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
        } catch (Exception e) {
            ServicesLog.e(e.getMessage());
        }
    }

    /**
     * Exchanges the authorization code for an access token with a form-encoded POST carrying the
     * client id, secret, grant type, redirect URI and code.
     */
    private void requestAccessToken(String code) {
        ServicesLog.d("开始请求用户信息");
        Request request = new Request.Builder()
                .url("https://api.instagram.com/oauth/access_token")
                .method(HttpMethod.POST)
                .addParams("Content-Type","application/x-www-form-urlencoded")
                .content(String.format("client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=%s&code=%s",
                        clientId, clientSecret, redirectUri, code))
                .build();
        AsyncCall requestCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                String resultJson = response.getBody();
				try{
					// A 200 reply is parsed as a session and any other status as an Instagram
					// error body. A JSONException from either parse is reported with the
					// exception's simple class name as the reason and the raw body as the message.
					if (response.getCode() == 200) {
						InstagramSession session = parseSession(resultJson);
						deliverSession(session);
					} else {
						InsLoginError error = parseErrorJson(resultJson);
						deliverError(error);
					}
                } catch (JSONException e) {
                    InsLoginError error = new InsLoginError("QueryUserInfoFail", e.getClass().getSimpleName(), resultJson);
                    deliverError(error);
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport failures carry the exception's simple class name and the fixed text
                // HttpRequestFail.
                InsLoginError error = new InsLoginError("QueryUserInfoFail", e.getClass().getSimpleName(), "HttpRequestFail");
                deliverError(error);
            }
        });
        HttpClient.getInstance().sendAsyncCall(requestCall);
    }

    /**
     * Maps the error, error_reason and error_description query parameters of a redirect URL into
     * an error. Uri.getQueryParameter gives null for a missing parameter, and a null or empty URL
     * yields three empty strings.
     */
    private InsLoginError parseErrorUrl(String url) {
        InsLoginError error = new InsLoginError("", "", "");
        if (url == null || "".equals(url)) {
            return error;
        }

        Uri uri = Uri.parse(url);
        String errorCode = uri.getQueryParameter("error");
        String errorWhy = uri.getQueryParameter("error_reason");
        String errorMsg = uri.getQueryParameter("error_description");

        error = new InsLoginError(errorCode, errorWhy, errorMsg);
        return error;
    }

    /**
     * Expects error_type, code and error_message, and a missing key throws JSONException to
     * requestAccessToken. The message goes in the second slot and the numeric code in the third,
     * so {"error_type":"T","code":400,"error_message":"M"} gives InsLoginError("T", "M", "400"),
     * while an empty body gives ("", "", "0").
     */
    private InsLoginError parseErrorJson(String errorJson) throws JSONException {
        InsLoginError error = new InsLoginError("", "", 0 + "");
        if (errorJson == null || "".equals(errorJson)) {
            return error;
        }

        JSONObject errorJSON = new JSONObject(errorJson);
        String codeType = errorJSON.getString("error_type");
        int responseType = errorJSON.getInt("code");
        String errorMsg = errorJSON.getString("error_message");
        error = new InsLoginError(codeType, errorMsg, responseType + "");
        return error;
    }

    /**
     * Returns the code query parameter, or null if the URL has none.
     */
    private String extractCode(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("code");
    }

    /**
     * Requires access_token plus a user object with profile_picture, username, full_name and id;
     * any missing key throws JSONException.
     */
    private InstagramSession parseSession(String sessionJson) throws JSONException {
        JSONObject rootJSON = new JSONObject(sessionJson);
        String accessToken = rootJSON.getString("access_token");

        JSONObject userJSON = rootJSON.getJSONObject("user");
        /* Get user details */
        String profilePicture = userJSON.getString("profile_picture");
        String username = userJSON.getString("username");
        String fullName = userJSON.getString("full_name");
        String userId = userJSON.getString("id");

        return new InstagramSession(accessToken, userId, username, fullName, profilePicture);
    }

    /**
     * The result is set before the guards so it is recorded even when the activity is already
     * finishing. finish is then called only if the activity is neither finishing nor destroyed;
     * the destroyed check runs only on API 17 and up, where isDestroyed exists.
     */
    private void finishWithSession(InstagramSession session) {
        Intent intent = getIntent();
        intent.putExtra("session", session);
        setResult(Activity.RESULT_OK, intent);
		if (isFinishing()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
			return;
		}
        ServicesLog.d("finish LoginActivity");
        finish();
    }

    /**
     * Follows the same pattern as finishWithSession, but uses RESULT_CANCELED and puts the error
     * under the error extra.
     */
    private void finishWithError(InsLoginError error) {
        Intent intent = getIntent();
        intent.putExtra("error", error);
        setResult(Activity.RESULT_CANCELED, intent);
		if (isFinishing()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
			return;
		}
        ServicesLog.d("finish LoginActivity");
        finish();
    }

    /**
     * Bound to the main looper, so finishing happens on the main thread whichever thread the HTTP
     * callback arrives on. A message with what 0 finishes with the stored session and one with
     * what 1 finishes with the stored error.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finishWithSession(session);
                    break;
                case 1:
                    finishWithError(error);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * The field must be set before the message is posted, because the handler reads this.session
     * rather than anything in the message.
     */
    private void deliverSession(InstagramSession session) {
        ServicesLog.d("发送成功消息关闭InsLoginActivity:" + session.toString());
        this.session = session;
        handler.sendEmptyMessage(0);
    }

    /**
     * As with deliverSession, the handler reads this.error, so it is assigned first.
     */
    private void deliverError(InsLoginError error) {
        ServicesLog.d("发送失败消息关闭InsLoginActivity:" + error.toString());
        this.error = error;
        handler.sendEmptyMessage(1);
    }

    /**
     * A SafeWebView that applies initSafeSettings, then turns JavaScript on and zoom controls off;
     * its two clients drive the redirect handling.
     */
    private class LoginWebView extends SafeWebView {
        public LoginWebView(Context context) {
            super(context);
            initSafeSettings();
            WebSettings webSettings = getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            setWebChromeClient(new LoginChromeClient());
            setWebViewClient(new LoginWebViewClient());
        }


        private class LoginWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ServicesLog.d("重定向Url:" + url);
                if (url.startsWith(redirectUri)) {
                    // 如果没有,说明肯定有错误，请求授权用户错误
                    if (url.contains("?") && url.contains("code")) {
                        /* extract the code */
                        String code = extractCode(url);
                        requestAccessToken(code);
                        return true;
                    } else if (url.contains("error")) {
                        InsLoginError error = parseErrorUrl(url);
                        deliverError(error);
                    }
                } else if (url.equals("https://www.instagram.com/")) {
                    loadAuthPage();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServicesLog.d("WebViewClient error : " + description);
                InsLoginError error = new InsLoginError("WebViewQueryCode", "WebViewErrorCode#" + errorCode, description);
                deliverError(error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        }

        /**
         * Every override only delegates to SafeWebChromeClient.
         */
        public class LoginChromeClient extends SafeWebChromeClient {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
    }

}
