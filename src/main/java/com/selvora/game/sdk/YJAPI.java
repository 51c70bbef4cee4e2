/*
 * Public entry point for a game: a lazily created singleton whose methods hand their work to one
 * presenter created with it. Game code sets the init config, calls initSDK with a callback, then
 * drives login, pay, logout and exit. It also forwards its activity lifecycle and permission
 * results through the matching methods. Init, login and pay outcomes come back through SDKCallBack
 * rather than as return values.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.Utils;

/**
 * sdk管理类
 */
public class YJAPI {


    /**
     * 横屏
     */
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 1;

    /**
     * 竖屏
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 0;

    /**
     * 自适应横竖屏
     */
    public final static int SCREEN_ORIENTATION_AUTO = 2;


    /**
     * Game-supplied receiver for results; init and pay failures arrive as YJReturnCode values.
     */
    public interface SDKCallBack {

      void onInitResult(int ret);

      /**
       * Called on both success and failure; a failed login delivers a token whose success flag was
       * never set to true.
       */
      void onLoginResult(YJToken token);

      void onPayResult(int ret);

      void onLogoutResult(int ret);

      void onExit();
    }

    private static YJAPI singleton = null;
    private IPresenter mPresenter;

    private YJAPI() {
        // The presenter is created once here and never replaced, so all state lives in this one
        // instance.
        mPresenter = new SDKPresentImpl();
    }

    public static YJAPI getInstance() {
        // Creation is locked on the class, so concurrent first calls still produce a single
        // instance.
        synchronized (YJAPI.class) {
            if (singleton == null) {
                singleton = new YJAPI();
            }
        }
        return singleton;
    }

    public YJAPI setInitConfig(InitConfig config){
        mPresenter.setInitConfig(config);
        // Returns the singleton for chaining, for example
        // getInstance().setInitConfig(config).initSDK(activity, callback).
        return singleton;
    }

    /**
     * 初始化，并在监听器中返回是否初始化成功
     * @param context Activity
     * @param listener 初始化回调监听器
     */
    public void initSDK(@NonNull Activity context, SDKCallBack listener) {
        mPresenter.init(context, listener);
    }

    public void setScreenOrientation(int orientation) {
        mPresenter.setScreenOrientation(orientation);
    }

    /**
     * 检测登录状态
     *
     * @return true 已登录
     */
    public boolean isLogged() {
        return mPresenter.isLogged();
    }

    public void setLogDebug(boolean debugable) {
        mPresenter.setDebug(debugable);
    }

    public synchronized void pay(@NonNull Activity context, YJPayParams params) {
        // A tap judged too soon after the previous one is dropped with a warning, and no pay
        // result is reported for it.
        if(Utils.isFastDoubleClick(context)){
            Log.w("click interval is fast");
        }else {
            mPresenter.pay(context, params);
        }
    }

    public synchronized void login(@NonNull Activity context) {
        // Same double-click guard as pay, but a dropped call is not logged.
        if(!Utils.isFastDoubleClick(context)) {
            mPresenter.login(context);
        }
    }


    /**
     * 切换账号
     * @param context Activity
     */
    public void switchAccount(Activity context){
        mPresenter.switchAccount(context);
    }

    /**
     * 退出登录
     * @param context Activity
     */
    public void logout(@NonNull Activity context) {
        mPresenter.logout(context);
    }

    /**
     * 退出游戏
     * @param context Activity
     */
    public void exit(@NonNull Activity context) {
        mPresenter.exit(context);
    }

    public int getGameId() {
        return mPresenter.getGameId();
    }

    public String getGameLoginUrl(String extraInfo) {
        return mPresenter.getGameLoginUrl(extraInfo);
    }

    public String getUid() {
        // Null when the presenter holds no token; otherwise the token's user id as text.
        return mPresenter.getToken() == null ? null : mPresenter.getToken().getUserID() + "";
    }

    public void showAd(Activity context, int type, AdOptions data, AdListener listener) {
        mPresenter.showAd(context, type, data, listener);
    }

    public void onCreate(Activity context) {
        mPresenter.onCreate(context);
    }

    public void onStart(Activity context) {
        mPresenter.onStart(context);
    }

    public void onPause(Activity context) {
        mPresenter.onPause(context);
    }

    public void onResume(Activity context) {
        mPresenter.onResume(context);
    }

    public void onNewIntent(Activity context, Intent intent) {
        mPresenter.onNewIntent(context, intent);
    }

    public void onStop(Activity context) {
        mPresenter.onStop(context);
    }

    public void onDestroy(Activity context) {
        mPresenter.onDestroy(context);
    }

    public void onRestart(Activity context) {
        mPresenter.onRestart(context);
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        mPresenter.onConfigurationChanged(context, newConfig);
    }

    public void onSaveInstanceState(Activity context, Bundle outState) {
        mPresenter.onSaveInstanceState(context, outState);
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(context, requestCode, resultCode, data);
    }

    public boolean hasPermission(String permission) {
        return mPresenter.hasPermission(permission);
    }


    public interface PermissionGrantedCallback {

        /**
         * 申请的权限被用户授权
         */
        void onPermissionGranted(int requestCode);
    }

    /**
     * run时请求权限，Android SDK>=23时使用。
     *
     * @param activity     Activity
     * @param requestCode  用于回调区分权限申请的标志
     * @param callback     授权成功的回调
     * @param permissions  需要申请权限的系统权限名称字符串集合
     */
    public void requestPermission(Activity activity, int requestCode, PermissionGrantedCallback callback, String... permissions) {
        PermissionHelper.PermissionGrantedCallback grantedCallback = null;
        if (callback != null) {
            // The request code travels as a string key and is parsed back to an int, so the game
            // gets the same code it passed in.
            grantedCallback = (key, permission) -> callback.onPermissionGranted(Integer.valueOf(key));
        }
        // A null callback is passed on as null, so no grant notification is wired up.
        mPresenter.requestPermission(activity, String.valueOf(requestCode), grantedCallback, permissions);
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        mPresenter.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    /**
     * 处理启动Intent
     *
     * @param context Activity
     */
    public void handleIntent(Activity context) {
        mPresenter.handleIntent(context);
    }

    /**
     * 提交游戏角色信息
     * @param context Activity
     * @param extraData YJUserExtraData
     */
    public void submitExtendData(Activity context, YJUserExtraData extraData) {
        mPresenter.submitExtendData(context, extraData);
    }

    /**
     * Generic dispatch by method name to the presenter; the return value and its type depend on
     * the method named.
     */
    public Object call(String method, Object... params){
        return mPresenter.call(method, params);
    }
}
