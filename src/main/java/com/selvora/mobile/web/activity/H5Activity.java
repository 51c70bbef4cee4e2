/*
 * Hosts an H5 game in a web view and drives it through the YJAPI singleton. onCreated builds the
 * web view, exposes this activity to the page as AndroidJS and starts the SDK with this activity
 * as its callback. A login result then either loads the game URL or finishes the activity. Payment
 * codes go back to the page as a JavaScript call, and the back key hands control to the SDK's exit
 * flow. Each lifecycle, result, configuration and permission callback calls super first and then
 * passes the same arguments to YJAPI.
 */
package com.selvora.mobile.web.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvora.common.Log;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJReturnCode;
import com.selvora.game.sdk.YJToken;

/**
 * An H5 game page: it starts the SDK with itself as the callback and loads the game once logged
 * in.
 */
public class H5Activity extends WebViewActivity implements YJAPI.SDKCallBack {

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        // Being protected, the argument-free onCreated can be overridden to change the setup; it
        // always runs after the parent's onCreated has finished.
        onCreated();
    }

    protected void onCreated() {
        webView = new WebView(this);
        defaultSetting();
        webView.addJavascriptInterface(this, "AndroidJS");
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // initSDK receives this activity as its callback before onCreate is forwarded to the SDK.
        YJAPI.getInstance().initSDK(this, this);
        YJAPI.getInstance().onCreate(this);
    }

    public boolean hasPermission(String permission) {
        return YJAPI.getInstance().hasPermission(permission);
    }

    public void requestPermission(int requestCode, YJAPI.PermissionGrantedCallback callback, String... permissions) {
        YJAPI.getInstance().requestPermission(this, requestCode, callback, permissions);
    }

    @Override
    public void onInitResult(int ret) {
        Log.i("H5 init result: " + ret);
    }

    @Override
    public void onLoginResult(YJToken token) {
        // A successful token replaces whatever the web view shows with the game login URL. A
        // failed one goes to onLoginFailed, which finishes the activity unless a subclass
        // overrides it.
        if (token.isSuc()) {
            webView.loadUrl(YJAPI.getInstance().getGameLoginUrl(null));
        } else {
            onLoginFailed();
        }
    }

    protected void onLoginFailed() {
        finish();
    }

    @Override
    public void onPayResult(int ret) {
        // The page must define a global payResult function. A code of 0, for example, runs
        // payResult(0), and the null callback ignores what the script returns.
        evaluateJs("payResult(" + ret + ")", null);
    }

    /**
     * Every logout code except SWITCH_ACCOUNT_SUCCESS starts a new login from this activity.
     */
    @Override
    public void onLogoutResult(int ret) {
        // Switch account already opens the login dialog.
        if (ret != YJReturnCode.SWITCH_ACCOUNT_SUCCESS) YJAPI.getInstance().login(this);
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed before the default handling, so pressing it does not finish the
        // activity by itself. Finishing is left to the SDK, whose onExit calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YJAPI.getInstance().exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YJAPI.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YJAPI.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJAPI.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YJAPI.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YJAPI.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YJAPI.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YJAPI.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YJAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YJAPI.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        YJAPI.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YJAPI.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
