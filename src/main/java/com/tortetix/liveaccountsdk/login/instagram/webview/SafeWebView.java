package com.tortetix.liveaccountsdk.login.instagram.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for third-party log-in pages: no file access, no saved passwords and none of the
 * platform's own JavaScript bridges.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public void initSafeSettings() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
