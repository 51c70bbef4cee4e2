package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;

/**
 * A registration or phone login screen; its close button goes back to the login dialog.
 */
public abstract class YJBaseRegisterDialog extends YJBaseDialog {

    public YJBaseRegisterDialog(Activity activity, String layout, String title) {
        super(activity);
        setContentView(loadLayout(layout));
        setCancelable(false);
        ((TextView) find("yj_tv_title")).setText(title);
        onClick("yj_iv_close", v -> backToLogin());
    }

    /**
     * Closes this screen for the registration screen of mode (100 account, 101 phone, 102 phone
     * login).
     */
    protected void showRegister(int mode) {
        dismiss();
        Bundle args = new Bundle();
        args.putInt(ActionCode.Argument.mode, mode);
        sendAction(ActionCode.ACTION_SHOW_REGISTER, args);
    }
}
