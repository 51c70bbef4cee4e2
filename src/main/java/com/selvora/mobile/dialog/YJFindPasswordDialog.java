/*
 * Resets a password with a phone number, a verification code and a new password. Submit checks the
 * three fields in order and sends them together. The dialog closes only when the server reports
 * success for that request.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;

/**
 * Sets a new password with the code sent to the account's phone.
 */
public class YJFindPasswordDialog extends YJBaseDialog {

    public YJFindPasswordDialog(Activity activity) {
        super(activity);
        setContentView(loadLayout("yj_dialog_find_pwd"));
        ((TextView) find("yj_tv_title")).setText("找回密码");
        setCancelable(false);
        final EditText phone = find("yj_et_find_phone");
        final EditText code = find("yj_et_find_code");
        final EditText password = find("yj_et_find_pwd");
        // The code button is tied to the phone field, which it reads when the user asks for a
        // code.
        setupCodeButton("yj_btn_find_code", phone);
        onClick("yj_iv_close", v -> backToLogin());
        onClick("yj_btn_find_submit", v -> {
            // The checks short-circuit, so only the first empty field's prompt is shown.
            if (isEmpty(text(phone), "请输入手机号码") || isEmpty(text(code), "请输入验证码")
                    || isEmpty(text(password), "请输入新密码")) return;
            sendAction(ActionCode.ACTION_FIND_PASSWORD, args(ActionCode.Argument.phone, text(phone),
                    ActionCode.Argument.code, text(code), ActionCode.Argument.password, text(password)));
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // A failed reset leaves the dialog open with its fields filled, so the user can correct
        // them and retry.
        if (action == ActionCode.ACTION_FIND_PASSWORD && isOk(data)) dismiss();
    }
}
