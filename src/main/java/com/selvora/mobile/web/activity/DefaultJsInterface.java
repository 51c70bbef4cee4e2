/*
 * Carries out a web page's navigation and display requests for one activity and its web view.
 * Every launch goes through start, which logs instead of throwing when no activity can take the
 * intent. Calls that touch the web view are posted with runOnUiThread. The three EXTRA_ keys are
 * written by showWeb and read back by SchemeActivity, so both sides must keep the same names.
 */
package com.selvora.mobile.web.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.selvora.common.Log;
import com.selvora.common.ToastUtils;

/**
 * The page calls of a web activity; web view calls run on the UI thread.
 */
public class DefaultJsInterface implements SchemeWebViewJsInterface {
    static final String EXTRA_SHOW_CLOSE = "show_close";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CHANGE_TITLE = "change_title";

    private final Activity activity;
    private final WebView webView;

    public DefaultJsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * With inPackage set, only this app's own activities can resolve the URL. gotoUri and
     * gotoUriForResult pass true; open passes false, so any installed app may handle the URL.
     */
    private Intent viewIntent(String url, boolean inPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (inPackage) intent.setPackage(activity.getPackageName());
        return intent;
    }

    /**
     * Callers pass -1 when they want no result, and Android returns no result for a negative
     * request code. Only ActivityNotFoundException is caught, and the log names the intent's data
     * URI.
     */
    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("no activity for " + intent.getData());
        }
    }

    @Override
    public void gotoUri(String url) {
        start(viewIntent(url, true), -1);
    }

    @Override
    public void gotoUriForResult(String url, int requestCode) {
        start(viewIntent(url, true), requestCode);
    }

    @Override
    public void load(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void back() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's own history is used first; only when there is none does back close
                // the whole activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void loadJs(String jsName) {
        // For example, loadJs("refresh()") goes through load and loads the URL
        // javascript:refresh() on the UI thread.
        load("javascript:" + jsName);
    }

    @Override
    public void showTips(String tips) {
        ToastUtils.toastShow(activity, tips);
    }

    @Override
    public void open(String url) {
        start(viewIntent(url, false), -1);
    }

    private void showWeb(String url, boolean showClose, String title, boolean changeTitle) {
        Intent intent = new Intent(activity, SchemeActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(EXTRA_SHOW_CLOSE, showClose);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CHANGE_TITLE, changeTitle);
        start(intent, -1);
    }

    @Override
    public void showSDKWeb(String url) {
        showWeb(url, true, null, true);
    }

    @Override
    public void showNoCloseSDKWeb(String url) {
        // No close button and a null title mean SchemeActivity builds a bare web view with no bar,
        // so changeTitle true has no title view to update there.
        showWeb(url, false, null, true);
    }

    @Override
    public void showSDKWebWithHost(String url, String title, boolean changeTitle) {
        showWeb(url, true, title, changeTitle);
    }

    /**
     * Posted the same way as load. The raw ValueCallback is why the unchecked warning is
     * suppressed, and a null callback drops the script's result.
     */
    void evaluateJs(final String js, final ValueCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                webView.evaluateJavascript(js, callback);
            }
        });
    }
}
