/*
 * Shows one SDK web page in a web view that the page can call as AndroidJS. onCreated builds the
 * view, with a bar above it when the intent asks for a close button or carries a title. onCreate
 * then loads the URL derived from the intent's data. The extras are the ones
 * DefaultJsInterface.showWeb writes.
 */
package com.selvora.mobile.web.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvora.game.sdk.YJState;

import java.util.Map;

/**
 * The SDK's web page for a URI: an http(s) address as it is, any other scheme as a path on the SDK
 * domain. The page reaches this activity as AndroidJS.
 */
public class SchemeActivity extends WebViewActivity {
    private static final String JS_NAME = "AndroidJS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView must already be set when super.onCreate returns, or this call fails.
        webView.loadUrl(parseUrl());
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        webView = new WebView(this);
        defaultSetting();
        webView.addJavascriptInterface(this, JS_NAME);
        webView.setWebViewClient(new WebViewClient());
        boolean showClose = getIntent().getBooleanExtra(DefaultJsInterface.EXTRA_SHOW_CLOSE, false);
        String title = getIntent().getStringExtra(DefaultJsInterface.EXTRA_TITLE);
        // Missing extras read as false and null, so an intent without them gets the bare web view
        // and no bar.
        if (!showClose && title == null) {
            setContentView(webView);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        final TextView titleView = new TextView(this);
        titleView.setText(title);
        // -2 is WRAP_CONTENT. With width 0 and weight 1, the title takes all the width the close
        // button leaves.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        if (showClose) {
            Button close = new Button(this);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            bar.addView(close);
        }
        // With change_title set, each page title replaces the title passed in. showSDKWeb passes a
        // null title and relies on this.
        if (getIntent().getBooleanExtra(DefaultJsInterface.EXTRA_CHANGE_TITLE, false)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    titleView.setText(pageTitle);
                }
            });
        }
        root.addView(bar);
        // -1 is MATCH_PARENT. Height 0 with weight 1 gives the web view all the height the bar
        // leaves.
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private Uri getUri() {
        Uri uri = getIntent().getData();
        return uri == null ? Uri.EMPTY : uri;
    }

    public String getPath() {
        return getUri().getPath();
    }

    public String getQuery() {
        return getUri().getEncodedQuery();
    }

    protected String parseUrl() {
        Uri uri = getUri();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return uri.toString();
        }
        return YJState.get().getDomain() + getPath();
    }

    public static String buildUrlWithParams(String url, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }
}
