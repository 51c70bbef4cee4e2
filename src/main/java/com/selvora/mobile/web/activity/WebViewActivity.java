/*
 * Configures this activity's WebView with JavaScript, DOM storage, app cache and UTF-8 defaults,
 * and exposes JavaScript-callable methods to pages. Apart from close, which finishes the activity
 * itself, every bridge method forwards to one DefaultJsInterface. That interface is built lazily
 * from this activity and the webView field. Subclasses must assign webView before calling
 * defaultSetting or any bridge method, since both read the field.
 */
package com.selvora.mobile.web.activity;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvora.mobile.activity.ActionActivity;

public class WebViewActivity extends ActionActivity implements SchemeWebViewJsInterface {
    protected WebView webView;

    /**
     * Returns null when webView is still unassigned, so callers must check the result or set
     * webView first.
     */
    protected WebSettings defaultSetting() {
        if (webView == null) {
            return null;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        return settings;
    }

    private DefaultJsInterface defJsInterface;

    /**
     * The delegate is created on the first call with whatever webView holds at that moment, and
     * the same instance is returned afterwards.
     */
    protected final SchemeWebViewJsInterface getWebViewJsInterface() {
        if (defJsInterface == null) {
            defJsInterface = new DefaultJsInterface(this, webView);
        }
        return defJsInterface;
    }

    /**
     * Finishes the activity directly instead of going through the delegate.
     */
    @JavascriptInterface
    public void close() {
        finish();
    }

    @JavascriptInterface
    public void gotoUri(String url) {
        getWebViewJsInterface().gotoUri(url);
    }

    @JavascriptInterface
    public void gotoUriForResult(String url, int requestCode) {
        getWebViewJsInterface().gotoUriForResult(url, requestCode);
    }

    @JavascriptInterface
    public void load(String url) {
        getWebViewJsInterface().load(url);
    }

    @JavascriptInterface
    public void back() {
        getWebViewJsInterface().back();
    }

    @JavascriptInterface
    public void loadJs(String jsName) {
        getWebViewJsInterface().loadJs(jsName);
    }

    @JavascriptInterface
    public void showTips(String tips) {
        getWebViewJsInterface().showTips(tips);
    }

    @JavascriptInterface
    public void open(String url) {
        getWebViewJsInterface().open(url);
    }

    @JavascriptInterface
    public void showSDKWeb(String url) {
        getWebViewJsInterface().showSDKWeb(url);
    }

    @JavascriptInterface
    public void showNoCloseSDKWeb(String url) {
        getWebViewJsInterface().showNoCloseSDKWeb(url);
    }

    @JavascriptInterface
    public void showSDKWebWithHost(String url, String title, boolean changeTitle) {
        getWebViewJsInterface().showSDKWebWithHost(url, title, changeTitle);
    }

    /**
     * The cast holds because getWebViewJsInterface is final and only ever returns the
     * DefaultJsInterface it creates.
     */
    protected void evaluateJs(String js, ValueCallback callback) {
        ((DefaultJsInterface) getWebViewJsInterface()).evaluateJs(js, callback);
    }

}
