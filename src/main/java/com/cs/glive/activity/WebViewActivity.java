/*
 * Opens a URL in an in-app WebView and optionally shows the page's title in a bar above it.
 * start() packs the URL and a show-title flag into the intent, and onCreate reads them back, shows
 * or hides the title bar, wires the back button and loads the page. The title text follows
 * whatever title the WebChromeClient reports. Subclasses can swap the layout through
 * initContentView and the click wiring through bindClicks, but onCreate still looks up web_title
 * and web_view, so any layout they set must hold views with those ids. Back first walks the
 * WebView's history and only leaves the activity when there is none.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cs.glive.R;

/**
 * Shows a web page in the app, with the page's title in a bar above it when asked for.
 */
public class WebViewActivity extends BaseAppCompatActivity {

    /**
     * Intent extra keys shared by start() and onCreate; both sides must use the same constant, or
     * onCreate reads null for the URL and true for the flag.
     */
    private static final String EXTRA_URL = "WEBVIEW_URL";
    private static final String EXTRA_SHOW_TITLE = "WEBVIEW_IS_SHOW_TITLE";

    private WebView webView;

    /**
     * Shows the title bar, the same default onCreate falls back to when the flag extra is missing.
     */
    public static void start(Context context, String url) {
        start(context, url, true);
    }

    public static void start(Context context, String url, boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        // An Activity can be started from a non-Activity context, such as the application or a
        // service, only with FLAG_ACTIVITY_NEW_TASK; without the flag Android throws on
        // startActivity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById, because the title, back and web views exist only once
        // a layout is set.
        initContentView();
        final TextView titleView = (TextView) findViewById(R.id.web_title);
        // A missing flag extra defaults to true, so an intent built without start() still shows
        // the title.
        titleView.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        bindClicks();
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the user taps loading inside this WebView rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // titleView is captured by this anonymous client, which is why it is declared
                // final in onCreate.
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** A subclass sets a layout of its own that holds the title, back button and web view too. */
    protected void initContentView() {
        setContentView(R.layout.activity_web_view);
    }

    protected void bindClicks() {
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // webView is still null if back arrives before onCreate has looked it up, so the null
        // check guards that case before the history is consulted.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
