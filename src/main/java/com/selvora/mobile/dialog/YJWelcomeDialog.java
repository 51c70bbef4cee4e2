/*
 * Greets the account saved on this device and starts login by itself after three seconds.
 * Switching during the countdown cancels the pending login and opens the login screen with that
 * account's name. The listener must be set before the countdown ends, because the delayed login
 * calls it.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.utils.YJSharePreferences;

/**
 * Greets the saved account and logs it in after a short countdown, unless the user switches.
 */
public class YJWelcomeDialog extends YJBaseDialog {
    /**
     * The countdown in milliseconds before the saved account is logged in.
     */
    private static final long DELAY = 3000;
    private static YJWelcomeDialog mInstance;
    /**
     * Bound to the main looper, so the delayed login runs on the UI thread, where dismissing and
     * starting login are allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoginClickListener listener;
    private final AccountInfo account;

    public interface OnLoginClickListener {
        void onLoginClick();
    }

    /**
     * Dismisses first, so the welcome screen is gone before the login flow continues.
     */
    private final Runnable login = () -> {
        dismiss();
        listener.onLoginClick();
    };

    private YJWelcomeDialog(Activity activity) {
        super(activity);
        setContentView(loadLayout("yj_dialog_welcome"));
        setCancelable(false);
        // The saved account is read once, when the dialog is built, and used for both the greeting
        // and the switch request.
        account = YJSharePreferences.getAccount(activity);
        ((TextView) find("yj_tv_welcome_name")).setText(account.getName() + "，欢迎回来");
        onClick("yj_tv_welcome_switch", v -> {
            // The pending login is cancelled before the dialog closes, so choosing switch never
            // also starts the automatic login.
            handler.removeCallbacks(login);
            dismiss();
            sendAction(ActionCode.ACTION_SHOW_LOGIN, args(ActionCode.Argument.name, account.getName()));
        });
    }

    public static YJWelcomeDialog getInstance(Activity activity) {
        if (mInstance != null && mInstance.isShowing()) mInstance.dismiss();
        mInstance = new YJWelcomeDialog(activity);
        return mInstance;
    }

    public void setLoginClickListener(OnLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Each show schedules one delayed login, counted from the moment the dialog appears.
        handler.postDelayed(login, DELAY);
    }
}
