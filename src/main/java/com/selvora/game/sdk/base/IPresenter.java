/*
 * Declares the SDK core that YJAPI calls into: init with its callback, login, account switching,
 * logout, payment, exit, role data reports, ads and permissions. It also gives getters for the
 * token, user info, credentials, device id, meta-data and config. The game's activity lifecycle is
 * forwarded to it method by method.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvora.game.sdk.InitConfig;
import com.selvora.game.sdk.SDKConfig;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.utils.PermissionHelper;

/**
 * The SDK's core, behind YJAPI.
 */
public interface IPresenter {
    void setInitConfig(InitConfig config);

    void init(Activity activity, YJAPI.SDKCallBack callBack);

    void setScreenOrientation(int orientation);

    boolean isLogged();

    void setDebug(boolean debug);

    void pay(Activity activity, YJPayParams params);

    void login(Activity activity);

    void switchAccount(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    int getGameId();

    String getGameLoginUrl(String extraInfo);

    YJToken getToken();

    void setToken(YJToken token);

    void clear(boolean clearCache);

    LoginResultBean getUserInfo();

    ILoginCredentials getLoginCredentials();

    String getDeviceId();

    Bundle getMetaData();

    SDKConfig getSDKConfig();

    void showAd(Activity activity, int type, AdOptions options, AdListener listener);

    /**
     * Each lifecycle method gets the same activity callback the game receives, along with its own
     * arguments such as an intent, a configuration or saved state.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean hasPermission(String permission);

    /**
     * Takes the permissions as varargs together with a key, and reports a grant through the
     * callback.
     */
    void requestPermission(Activity activity, String key, PermissionHelper.PermissionGrantedCallback callback, String... permissions);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void handleIntent(Activity activity);

    void submitExtendData(Activity activity, YJUserExtraData extraData);

    /**
     * An untyped entry point: the method name and arguments are checked only at run time, and the
     * caller must cast the result.
     */
    Object call(String method, Object... params);
}
