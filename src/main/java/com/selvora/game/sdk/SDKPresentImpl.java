/*
 * Implements IPresenter as the SDK's hub. init stores the activity, callback and credentials, then
 * asks the server for the login type. onGameActivated builds the PluginEventHandler that isInitOK
 * and getUI depend on. Requests run on the shared connector, and SDKRequestCallback, registered as
 * the OnResponseListener, returns the login-type, token, pay-type and order answers here. Login
 * ends in onLoggedIn, which stores the account and requests a token. pay first asks for a pay
 * type, and only an eligible answer creates an order. Lifecycle and permission calls are forwarded
 * to PermissionHelper and to the activity listener held by the request callback.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActivityListener;
import com.selvora.game.sdk.base.IExtensionComponent;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.service.SDKService;
import com.selvora.game.sdk.net.utils.MD5;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.selvora.game.sdk.plugin.ad.AdListener;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.mobile.web.activity.H5Activity;
import com.selvora.sdk.YJSDKUI;
import com.standin.ad.RewardAdNetwork;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * The SDK's core: init, accounts, pay, ads and the game's lifecycle calls.
 */
class SDKPresentImpl implements IPresenter, SDKRequestCallback.OnResponseListener {
    /**
     * Preference key for the remembered auto-login choice; a missing entry counts as true in login
     * and accountLogin.
     */
    private static final String KEY_AUTO_LOGIN = "yj_auto_login";
    /**
     * Preference key for the fallback device id, written once by getDeviceId.
     */
    private static final String KEY_DEVICE_ID = "yj_device_id";

    /**
     * Shared callback for the login-type, token, pay and order requests. It holds the activity,
     * game callback and progress UI that init and login set on it.
     */
    private final SDKRequestCallback requestCallback = new SDKRequestCallback(this);
    /**
     * Package-visible so that SDKActionHandler queues its requests on this same single-threaded
     * connector.
     */
    final SDKConnector connector = new SDKConnector(this);
    private final SDKActionHandler actionHandler = new SDKActionHandler(this);
    /**
     * Created on the first init and reused after that. Until then, isLogged and getToken return
     * false and null, while methods that use it directly need init first.
     */
    private SDKLoginCredentialsImpl credentials;
    /**
     * Set by onGameActivated; while it is null, isInitOK is false and getUI cannot be used.
     */
    private PluginEventHandler pluginEventHandler;
    private InitConfig initConfig;
    private YJAPI.SDKCallBack callBack;
    /**
     * -1 means no orientation was requested, so applyOrientation leaves the activity alone.
     */
    private int orientation = -1;
    /**
     * The account screen whose login waits for its token.
     */
    private IActionContainer loginContainer;

    @Override
    public void setInitConfig(InitConfig config) {
        initConfig = config;
    }

    @Override
    public void setDebug(boolean debug) {
        Log.setDebug(debug);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
        applyOrientation(YJState.get().getMainActivity());
    }

    private void applyOrientation(Activity activity) {
        if (activity == null || orientation < 0) return;
        // Maps the two SDK constants to the platform ones; any other non-negative value selects
        // sensor orientation.
        activity.setRequestedOrientation(orientation == YJAPI.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : orientation == YJAPI.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void init(Activity activity, YJAPI.SDKCallBack callBack) {
        // The manager is created only once, and later init calls reuse it along with its cached
        // config.
        if (SDKManager.getManager() == null) {
            SDKManager.create(activity.getApplicationContext()).onAppAttachBaseContext(activity.getApplicationContext());
            SDKManager.getManager().onAppCreate();
        }
        YJState.get().setMainActivity(activity);
        YJState.get().setActionListener(actionHandler);
        if (credentials == null) {
            credentials = new SDKLoginCredentialsImpl(activity.getApplicationContext());
        }
        applyOrientation(activity);
        this.callBack = callBack;
        requestCallback.setSDKCallback(callBack);
        // Tells the request callback whether the host is the H5 activity.
        requestCallback.useH5SDK(activity instanceof H5Activity);
        requestCallback.setOnResponseListener(this);
        requestCallback.setActivity(activity);
        // The answer goes to requestCallback. isInitOK stays false while requestCallback reports
        // an unknown login type.
        connector.doRequest("getLoginType", SDKService::getLoginType, requestCallback);
    }

    private boolean isInitOK() {
        return pluginEventHandler != null && !requestCallback.isUnknownLoginType();
    }

    YJSDKUI getUI() {
        // Needs onGameActivated first, since pluginEventHandler is null before it.
        return (YJSDKUI) pluginEventHandler.getPluginUI();
    }

    PluginEventHandler getPluginEventHandler() {
        return pluginEventHandler;
    }

    @Override
    public PluginEventHandler onGameActivated() {
        // Built once. Later calls only refresh the callback, so the callback from a later init
        // reaches the handler.
        if (pluginEventHandler == null) {
            pluginEventHandler = new PluginEventHandler(this, connector, actionHandler, callBack);
        }
        pluginEventHandler.setSDKCallBack(callBack);
        return pluginEventHandler;
    }

    @Override
    public void onLoginTypeResponse(int type) {
        Log.d("login type: " + type);
    }

    @Override
    public void onTokenResponse(YJToken token) {
        // Only a login started from a screen leaves a container here. The container is told once
        // and cleared, so a later token answer is not sent to it again.
        if (loginContainer != null) {
            loginContainer.notifyDataChanged(ActionCode.ACTION_LOGIN, token);
            loginContainer = null;
        }
    }

    @Override
    public void onPayTypeResponse(boolean eligible, final YJPayParams params) {
        // A non-eligible answer ends the pay flow here. The account name is captured on the main
        // thread before the request is queued.
        if (eligible) {
            final String uname = credentials.getUname();
            requestCallback.showProgress("正在创建订单...");
            connector.doRequest("order", () -> SDKService.createOrder(uname, params), requestCallback);
        }
    }

    @Override
    public void onCreateOrderResponse(String orderId) {
        Log.d("order: " + orderId);
    }

    @Override
    public void login(Activity activity) {
        // Before init is complete, the game still gets a login answer: an empty token.
        if (!isInitOK()) {
            Log.w("login before init");
            if (callBack != null) callBack.onLoginResult(new YJToken());
            return;
        }
        requestCallback.setActivity(activity);
        final AccountInfo saved = YJSharePreferences.getAccount(activity);
        // The stored choice defaults to true. With a saved password, auto-login skips the login
        // dialog and shows only a welcome dialog.
        boolean auto = (boolean) YJSharePreferences.get(activity, KEY_AUTO_LOGIN, true);
        if (auto && saved != null && !TextUtils.isEmpty(saved.getPassword())) {
            // The welcome dialog's action logs in with no container, so a failure reopens the
            // login dialog.
            getUI().showWelcomeDialog(activity, () -> accountLogin(activity, saved.getName(), saved.getPassword(), null));
        } else {
            // Otherwise the dialog is pre-filled with any saved name and password.
            showLoginDialog(activity, saved == null ? null : saved.getName(), saved == null ? null : saved.getPassword(), auto);
        }
    }

    void showLoginDialog(final Activity activity, String account, String password, boolean auto) {
        getUI().showLoginDialog(activity, account, password, auto, YJSharePreferences.getAccounts(activity),
                new YJLoginDialog.OnClickLoginListener() {
                    @Override
                    public void onClickLogin(YJLoginDialog dialog, String name, String pwd, boolean isAuto) {
                        // The auto-login choice is saved before the login, so the next login call
                        // reads it. The dialog is passed as the container, so a failure notifies
                        // the dialog instead of opening a second one.
                        YJSharePreferences.save(activity, KEY_AUTO_LOGIN, isAuto);
                        accountLogin(activity, name, pwd, dialog);
                    }

                    @Override
                    public void onClickClose() {
                        // Closing the dialog reports an empty token as the login result.
                        callBack.onLoginResult(new YJToken());
                    }
                }, null);
    }

    /**
     * Logs in with account and password; without a container a failure opens the login dialog.
     */
    void accountLogin(final Activity activity, final String name, final String password, final IActionContainer container) {
        requestCallback.showProgress(activity, "正在登录...");
        connector.doRequest(String.valueOf(ActionCode.ACTION_LOGIN), () -> SDKService.login(name, password),
                new DefaultCallback<LoginBaseResultBean>() {
                    @Override
                    public void onResult(String flag, LoginBaseResultBean result) {
                        requestCallback.dismissProgress();
                        // Success hands the container on to onLoggedIn, which notifies it once the
                        // token arrives.
                        if (result != null && result.ret == 1) {
                            onLoggedIn(result.data, name, password, container);
                            return;
                        }
                        // A null result, from a request that threw, shows no toast.
                        if (result != null) getUI().showToast(activity, result.msg);
                        if (container != null) {
                            container.notifyDataChanged(ActionCode.ACTION_LOGIN, result);
                        } else {
                            // Reopens the login dialog with the name but no password, keeping the
                            // stored auto-login choice.
                            showLoginDialog(activity, name, null, (boolean) YJSharePreferences.get(activity, KEY_AUTO_LOGIN, true));
                        }
                    }
                });
    }

    /**
     * Keeps the login and asks for its token; the token answer reaches the game and the container.
     */
    void onLoggedIn(LoginResultBean info, String name, String password, IActionContainer container) {
        credentials.setLoginInfo(info);
        credentials.setCurrentAccount(name, password);
        // Kept for onTokenResponse. A null container, as from registration or auto-login, means no
        // screen is notified.
        loginContainer = container;
        final String uname = info.getUname();
        final String sessionId = info.getSessionid();
        // The token is requested with the account name and session id from the server's answer,
        // not with the name the user typed.
        connector.doRequest("token", () -> SDKService.getToken(uname, sessionId), requestCallback);
    }

    @Override
    public void logout(Activity activity) {
        if (!isInitOK()) return;
        // Shared by logout and switchAccount. It clears the credentials but keeps the cache, marks
        // YJState as logged out, clears each extension and hides the float view.
        clearLogin();
        callBack.onLogoutResult(YJReturnCode.SUCCESS);
    }

    @Override
    public void switchAccount(Activity activity) {
        if (!isInitOK()) return;
        clearLogin();
        callBack.onLogoutResult(YJReturnCode.SWITCH_ACCOUNT_SUCCESS);
        // After reporting the logout, an empty login dialog opens at once.
        showLoginDialog(activity, null, null, false);
    }

    private void clearLogin() {
        credentials.clear(false);
        YJState.get().isLogged = false;
        for (IExtensionComponent extension : pluginEventHandler.getExtensions()) {
            extension.clear();
        }
        YJState.get().getTheme().getFloatView().hide();
    }

    @Override
    public void exit(Activity activity) {
        if (!isInitOK()) return;
        getUI().showTipDialog(activity, "确定退出游戏吗？", "退出", "取消", (dialog, which) -> callBack.onExit());
    }

    @Override
    public void pay(Activity activity, YJPayParams params) {
        // pay checks only the login, not isInitOK.
        if (!isLogged()) {
            if (callBack != null) callBack.onPayResult(YJReturnCode.NOT_LOGIN);
            return;
        }
        // The params are kept on the callback, so the pay-type answer returns with them to
        // onPayTypeResponse.
        requestCallback.setCurrentPayParams(params);
        requestCallback.showProgress(activity, "正在请求支付...");
        final String uname = credentials.getUname();
        connector.doRequest("pay", () -> SDKService.getPayType(uname, params), requestCallback);
    }

    @Override
    public void showAd(Activity activity, int type, AdOptions options, final AdListener listener) {
        // Only type 0 is handled. Code -1 marks an unsupported type and -2 marks missing ad
        // credentials, so the game can tell the two apart.
        if (type != 0) {
            listener.onAdError(-1, "unsupported ad type: " + type);
            return;
        }
        if (initConfig == null || TextUtils.isEmpty(initConfig.getAdAppId())) {
            listener.onAdError(-2, "no ad app id");
            return;
        }
        // The network is initialized on every call with the configured id and key, and each
        // network callback is forwarded to the matching listener method.
        RewardAdNetwork.init(initConfig.getAdAppId(), initConfig.getAdAppKey());
        RewardAdNetwork.showRewardVideo(activity, options.getPlacementId(), new RewardAdNetwork.Callback() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onReward(String code) {
                listener.onAdReward(code);
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onAdError(code, msg);
            }
        });
    }

    @Override
    public void submitExtendData(Activity activity, final YJUserExtraData extraData) {
        if (!isLogged()) {
            Log.w("submitExtendData while logged out: " + extraData);
            return;
        }
        final String uname = credentials.getUname();
        // Role data goes to the server with a callback that only logs, while the extensions
        // receive it at once without waiting.
        connector.doRequest("submitRoleData", () -> SDKService.submitRoleData(uname, extraData),
                (flag, result) -> Log.d("submitRoleData: " + (result != null)));
        pluginEventHandler.event().submitUserData(activity, extraData);
    }

    @Override
    public boolean isLogged() {
        return credentials != null && credentials.isLogged();
    }

    @Override
    public int getGameId() {
        return getSDKConfig().getGameId();
    }

    /**
     * The game URL with the login, signed like the SDK's requests; null when logged out.
     */
    @Override
    public String getGameLoginUrl(String extraInfo) {
        if (!isLogged()) return null;
        // Seconds since the epoch: for example, 1700000000123 ms gives 1700000000. The same value
        // goes into both the time parameter and the signed text.
        long time = System.currentTimeMillis() / 1000;
        String uname = credentials.getUname();
        // The sign is MD5 of the game id, account name, time and app key joined with no separator.
        // For example, game 7, name "ab", time 100 and key "k" sign "7ab100k".
        Uri.Builder builder = Uri.parse(getSDKConfig().getGameUrl()).buildUpon()
                .appendQueryParameter("game_id", String.valueOf(getGameId()))
                .appendQueryParameter("uid", credentials.getUid())
                .appendQueryParameter("uname", uname)
                .appendQueryParameter("token", getToken().getToken())
                .appendQueryParameter("time", String.valueOf(time))
                .appendQueryParameter("sign", MD5.getMD5String(getGameId() + uname + time + getSDKConfig().getAppKey()));
        if (extraInfo != null) builder.appendQueryParameter("ext", extraInfo);
        return builder.build().toString();
    }

    @Override
    public YJToken getToken() {
        // Returns null before init has created the credentials.
        return credentials == null ? null : credentials.getToken();
    }

    @Override
    public void setToken(YJToken token) {
        credentials.setToken(token);
    }

    @Override
    public void clear(boolean clearCache) {
        credentials.clear(clearCache);
    }

    @Override
    public LoginResultBean getUserInfo() {
        return credentials.getLoginInfo();
    }

    @Override
    public ILoginCredentials getLoginCredentials() {
        return credentials;
    }

    /**
     * ANDROID_ID, else a UUID kept in the preferences.
     */
    @Override
    public String getDeviceId() {
        Context context = YJState.get().getContext();
        // An empty ANDROID_ID falls back to a random UUID. It is generated and saved on first
        // need, so later calls return the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) YJSharePreferences.get(context, KEY_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                YJSharePreferences.save(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    @Override
    public Bundle getMetaData() {
        return getSDKConfig().getMetaData();
    }

    @Override
    public SDKConfig getSDKConfig() {
        // Reads YJState, so it is null until onAppCreate has set the config.
        return YJState.get().getConfig();
    }

    private IActivityListener activityListener() {
        // The listener belongs to requestCallback and may be null, so each forward below checks
        // it.
        return requestCallback.getActivityListener();
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        if (activityListener() != null) activityListener().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        PermissionHelper.getInstance(activity).onResume(activity);
        if (activityListener() != null) activityListener().onResume(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The new intent is set first, so handleIntent reads its data rather than the old
        // intent's.
        activity.setIntent(intent);
        handleIntent(activity);
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityListener() != null) activityListener().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // The theme may be null before the SDK UI has set it; when present, the float view is
        // redocked after the configuration change.
        if (YJState.get().getTheme() != null) YJState.get().getTheme().getFloatView().redock();
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean hasPermission(String permission) {
        Context context = YJState.get().getContext();
        return PermissionHelper.getInstance(context).hasPermission(context, permission);
    }

    @Override
    public void requestPermission(Activity activity, String key, PermissionHelper.PermissionGrantedCallback callback, String... permissions) {
        PermissionHelper.getInstance(activity).requestPermission(activity, key, callback, permissions);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Starts the activity of this package that the launch intent's URI names.
     */
    @Override
    public void handleIntent(Activity activity) {
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null) return;
        // setPackage limits the match to this app's activities. The resolveActivity check skips
        // the start when nothing matches, since startActivity would throw.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public Object call(String method, Object... params) {
        // Takes the first IPresenter method with this name and argument count, so overloads with
        // equal counts are not told apart. A null params array counts as zero arguments. Failures,
        // such as wrong argument types, are logged and return null, and primitive results come
        // back boxed.
        int count = params == null ? 0 : params.length;
        for (Method m : IPresenter.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == count) {
                try {
                    return m.invoke(this, params);
                } catch (Exception e) {
                    Log.w("call " + method + " failed: " + e);
                    return null;
                }
            }
        }
        Log.w("no method " + method + " with " + count + " parameters");
        return null;
    }
}
