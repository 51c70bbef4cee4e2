package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;

/**
 * A registration or phone login screen; its close button goes back to the login dialog.
 */
public abstract class YJBaseRegisterDialog extends YJBaseDialog {

    /**
     * The close button returns to login rather than only dismissing, so this screen never leaves
     * the user with no dialog.
     */
    public YJBaseRegisterDialog(Activity activity, String layout, String title) {
        super(activity);
        setContentView(loadLayout(layout));
        setCancelable(false);
        ((TextView) find("yj_tv_title")).setText(title);
        onClick("yj_iv_close", v -> backToLogin());
    }

    /**
     * The phone and code form: its submit sends action; its links lead to account registration and
     * back to login.
     */
    protected void setupPhoneForm(final int action) {
        final EditText phone = find("yj_et_register_phone");
        final EditText code = find("yj_et_register_code");
        setupCodeButton("yj_btn_register_code", phone);
        // 100 is the account registration mode of showRegister.
        onClick("yj_tv_register_link1", v -> showRegister(100));
        onClick("yj_tv_register_link2", v -> backToLogin());
        onClick("yj_btn_register_submit", v -> {
            // The phone is checked before the code, so only the phone message shows when both are
            // empty.
            if (isEmpty(text(phone), "请输入手机号码") || isEmpty(text(code), "请输入验证码")) return;
            sendAction(action, args(ActionCode.Argument.phone, text(phone), ActionCode.Argument.code, text(code)));
        });
    }

    /**
     * Closes this screen for the registration screen of mode (100 account, 101 phone, 102 phone
     * login).
     */
    protected void showRegister(int mode) {
        // This screen closes first; the action then opens the chosen registration screen.
        dismiss();
        Bundle args = new Bundle();
        args.putInt(ActionCode.Argument.mode, mode);
        sendAction(ActionCode.ACTION_SHOW_REGISTER, args);
    }
}
