/*
 * Sets and confirms a password for a phone number that has already been verified. The phone is
 * passed in, so the user types only the two passwords. Submit sends the phone and the new password
 * together.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;

/**
 * Sets the password of the account named after a verified phone, then logs it in.
 */
public class YJSetPwdDialog extends YJBaseDialog {

    public YJSetPwdDialog(Activity activity, final String phone) {
        super(activity);
        setContentView(loadLayout("yj_dialog_set_pwd"));
        ((TextView) find("yj_tv_title")).setText("设置密码");
        setCancelable(false);
        final EditText password = find("yj_et_set_pwd");
        final EditText confirm = find("yj_et_set_pwd_confirm");
        onClick("yj_iv_close", v -> backToLogin());
        onClick("yj_btn_set_pwd", v -> {
            // Only the first field is checked for emptiness; an empty confirmation can never equal
            // a non-empty password, so it fails the match instead.
            if (isEmpty(text(password), "请输入密码")) return;
            // The comparison is exact, so leading or trailing spaces count as a mismatch.
            if (!text(password).equals(text(confirm))) {
                ToastUtils.toastShow(getContext(), "两次输入的密码不一致");
                return;
            }
            sendAction(ActionCode.ACTION_SET_PASSWORD, args(ActionCode.Argument.phone, phone,
                    ActionCode.Argument.password, text(password)));
        });
    }
}
