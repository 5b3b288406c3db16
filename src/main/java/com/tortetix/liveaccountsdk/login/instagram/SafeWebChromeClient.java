package com.tortetix.liveaccountsdk.login.instagram;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A chrome client that answers no JavaScript prompt: a page cannot call into the app through it.
 */
public class SafeWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        return true;
    }
}
