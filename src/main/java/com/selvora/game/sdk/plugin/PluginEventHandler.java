/*
 * Builds the theme controller, an optional parent theme and the extension components from config
 * strings at construction. It then routes login, pay, role and activity events through the
 * extensions before the game's callback hears them. Login and pay pass through the extensions one
 * at a time, each handed a continuation that starts the next, so an extension can hold the chain
 * until it is done. The UI is fetched at construction and again in reloadUserPlugin, which also
 * marks the handler ready and hands the new UI to every extension. The float view is rebuilt from
 * the extensions' menu views each time it is shown.
 */
package com.selvora.game.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selvora.game.sdk.SDKConfig;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJReturnCode;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IActivityListener;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IExtensionComponent;
import com.selvora.game.sdk.base.IExtensionMenuView;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.base.IUI;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.service.SDKService;
import com.selvora.mobile.dialog.YJPayDialog;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.theme.ThemeController;
import com.standin.pay.PayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the theme, its UI and the extensions named in the meta-data, and runs the SDK's events
 * through them.
 */
public class PluginEventHandler {
    private final IPresenter presenter;
    private final IConnector connector;
    private final IActionListener actionListener;
    private YJAPI.SDKCallBack callBack;
    private final ThemeController theme;
    private IUI ui;
    /**
     * Kept in config order, which is the order the login and pay chains visit them.
     */
    private final List<IExtensionComponent> extensions = new ArrayList<>();
    /**
     * Stays false after construction and becomes true only when reloadUserPlugin runs.
     */
    private boolean initOK;
    private final PluginEvent event = new PluginEvent();

    public PluginEventHandler(IPresenter presenter, IConnector connector, IActionListener actionListener, YJAPI.SDKCallBack callBack) {
        this.presenter = presenter;
        this.connector = connector;
        this.actionListener = actionListener;
        this.callBack = callBack;
        SDKConfig config = presenter.getSDKConfig();
        Context context = YJState.get().getContext();
        // An empty theme name falls back to the default ThemeController. Otherwise the named class
        // must have a public (Context, IPresenter) constructor.
        theme = newTheme(config.getString("YJSDK_THEME"), context);
        String parentTheme = config.getString("YJSDK_PARENT_THEME");
        if (!TextUtils.isEmpty(parentTheme)) {
            theme.setParentTheme(newTheme(parentTheme, context));
        }
        YJState.get().setTheme(theme);
        ui = theme.getThemeUI();
        // Comma-separated class names, trimmed: "a.B, c.D" gives two extensions. Each needs a
        // public no-argument constructor and is initialised with the UI fetched here, which
        // reloadUserPlugin replaces later.
        String names = config.getString("YJSDK_EXTENSIONS");
        if (!TextUtils.isEmpty(names)) {
            for (String name : names.split(",")) {
                // A class that loads but is not an IExtensionComponent fails on this cast with
                // ClassCastException, outside newInstance's wrapping.
                IExtensionComponent extension = (IExtensionComponent) newInstance(name.trim(), null, null);
                extension.init(presenter, connector, ui, actionListener);
                extensions.add(extension);
            }
        }
    }

    private ThemeController newTheme(String name, Context context) {
        if (TextUtils.isEmpty(name)) return new ThemeController(context, presenter);
        return (ThemeController) newInstance(name, new Class<?>[]{Context.class, IPresenter.class}, new Object[]{context, presenter});
    }

    /**
     * Null types means the no-argument constructor. Any reflection failure, such as a missing
     * class or constructor, becomes an IllegalStateException naming the class.
     */
    private static Object newInstance(String name, Class<?>[] types, Object[] args) {
        try {
            return types == null ? Class.forName(name).newInstance()
                    : Class.forName(name).getConstructor(types).newInstance(args);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }

    public void setSDKCallBack(YJAPI.SDKCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Makes the UI for a native (1) or H5 (2) game and hands it to the extensions.
     */
    public void reloadUserPlugin(boolean h5) {
        // The view type, 2 for H5 and 1 for native, is stored before the UI is fetched again.
        YJState.get().setGameViewType(h5 ? 2 : 1);
        ui = theme.getThemeUI();
        // The extensions were given the constructor's UI in init, so each one gets the new UI
        // here.
        for (IExtensionComponent extension : extensions) {
            extension.setUI(ui);
        }
        initOK = true;
    }

    public boolean isInitOK() {
        return initOK;
    }

    public IUI getPluginUI() {
        return ui;
    }

    public List<IExtensionComponent> getExtensions() {
        return extensions;
    }

    public PluginEvent event() {
        return event;
    }

    /**
     * Collects the non-null menu views in extension order and re-initialises the theme's float
     * view with them on every call.
     */
    private YJFloatView floatView() {
        List<IExtensionMenuView> menuViews = new ArrayList<>();
        for (IExtensionComponent extension : extensions) {
            if (extension.getFloatWinMenuView() != null) menuViews.add(extension.getFloatWinMenuView());
        }
        YJFloatView floatView = theme.getFloatView();
        floatView.init(actionListener, menuViews);
        return floatView;
    }

    /**
     * Shows the float view over a resumed activity while logged in; hides it on pause.
     */
    public IActivityListener getActivityListener() {
        return new IActivityListener() {
            @Override
            public void onResume(Activity activity) {
                // The float view appears only while a user is logged in. Pause and destroy act on
                // it regardless.
                if (presenter.isLogged()) floatView().show(activity);
            }

            @Override
            public void onPause(Activity activity) {
                theme.getFloatView().hide();
            }

            @Override
            public void onDestroy(Activity activity) {
                theme.getFloatView().remove();
            }
        };
    }

    /**
     * Every extension hears the pay result, then the game.
     */
    public void onPayResult(IActionContainer container, int paymentType, boolean success, BaseResultBean data) {
        for (IExtensionComponent extension : extensions) {
            extension.onPayResult(container, paymentType, success, data);
        }
        // Only success or failure reaches the game; the container, payment type and data go to the
        // extensions alone.
        callBack.onPayResult(success ? YJReturnCode.PAY_SUCCESS : YJReturnCode.PAY_FAILED);
    }

    /**
     * Charges the order to the account's balance on the server.
     */
    public void balancePay(final IActionContainer container, final int paymentType, final String orderId) {
        // The user name is read when the request is queued, not when it runs.
        final String uname = presenter.getLoginCredentials().getUname();
        connector.doRequest("balancePay", () -> SDKService.balancePay(uname, orderId), new DefaultCallback<BaseResultBean>() {
            @Override
            public void onResult(String flag, BaseResultBean result) {
                // Success needs a non-null answer with ret 1. A null answer from a failed request
                // counts as failure and is still passed on as the data.
                onPayResult(container, paymentType, result != null && result.ret == 1, result);
            }
        });
    }

    public void onPayCancel() {
        // A cancel goes only to the game; the extensions are not told.
        callBack.onPayResult(YJReturnCode.PAY_CANCEL);
    }

    public class PluginEvent {

        /**
         * Runs each extension's login hook in turn; after the last one a successful login shows
         * the float view with its red dot.
         */
        public void onLoginFinished(boolean success, String userId, LoginResultBean info) {
            loginChain(0, success);
        }

        private void loginChain(final int index, final boolean success) {
            if (index < extensions.size()) {
                // The next extension runs only once this one calls the continuation. One that
                // never calls it stops the chain, and the float view is never shown.
                extensions.get(index).onLoginFinished(success, () -> loginChain(index + 1, success));
            } else if (success) {
                YJFloatView floatView = floatView();
                floatView.show(YJState.get().getMainActivity());
                // Each menu view receives the flag so far and returns the new one, so the last
                // call decides. For example, starting false, a view returns true, and the next
                // view receives true and may keep or clear it.
                boolean tip = false;
                for (IExtensionComponent extension : extensions) {
                    IExtensionMenuView menuView = extension.getFloatWinMenuView();
                    if (menuView != null) tip = menuView.changeFloatViewTip(ui, tip);
                }
                floatView.setRedPoint(tip);
            }
        }

        /**
         * Runs each extension's pay hook in turn, then the cashier or the third-party channel.
         */
        public void pay(final Activity activity, final SDKOrderParams params, final boolean isDefault) {
            payChain(0, activity, params, isDefault);
        }

        private void payChain(final int index, final Activity activity, final SDKOrderParams params, final boolean isDefault) {
            if (index < extensions.size()) {
                // Same continuation rule as login: an extension that never continues blocks the
                // payment.
                extensions.get(index).beforePay(activity, params, () -> payChain(index + 1, activity, params, isDefault));
            } else if (isDefault) {
                // isDefault selects the SDK's cashier dialog, which gets this handler so it can
                // report the result back.
                new YJPayDialog(activity, params, PluginEventHandler.this).show();
            } else {
                // On the third-party path the result is reported with no container, type 0 and no
                // data, so the extensions see only the success flag.
                PayChannel.pay(activity, "third", params.getOrderID(), params.getPaidAmount(),
                        paid -> onPayResult(null, 0, paid, null));
            }
        }

        public void submitUserData(Activity activity, YJUserExtraData data) {
            // Only the extensions get the role data here; this method makes no server call.
            for (IExtensionComponent extension : extensions) {
                extension.submitUserData(activity, data);
            }
        }
    }
}
