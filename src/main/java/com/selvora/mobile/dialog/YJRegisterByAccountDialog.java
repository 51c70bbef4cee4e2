/*
 * Registers an account from a name and a password. Submit requires both fields, then the agreement
 * checkbox, and sends them. The dialog closes when the server confirms the registration. Links
 * open the agreement and switch to phone registration.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;

/**
 * Registers an account by name and password, once the user agrees to the agreement.
 */
public class YJRegisterByAccountDialog extends YJBaseRegisterDialog {

    public YJRegisterByAccountDialog(Activity activity) {
        super(activity, "yj_dialog_register_account", "账号注册");
        final EditText name = find("yj_et_register_name");
        final EditText password = find("yj_et_register_password");
        final CheckBox agree = find("yj_cb_register_agree");
        onClick("yj_tv_register_agreement", v -> sendAction(ActionCode.ACTION_SHOW_AGREEMENT, null));
        // 101 is the phone registration mode, so this dialog closes and the phone form opens in
        // its place.
        onClick("yj_tv_register_phone", v -> showRegister(101));
        onClick("yj_btn_register_submit", v -> {
            // Empty fields are reported before the agreement, so an empty form never shows the
            // agreement prompt.
            if (isEmpty(text(name), "请输入账号") || isEmpty(text(password), "请输入密码")) return;
            if (!agree.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先同意用户协议");
                return;
            }
            sendAction(ActionCode.ACTION_REGISTER_ACCOUNT, args(ActionCode.Argument.name, text(name),
                    ActionCode.Argument.password, text(password)));
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // A failed registration keeps the dialog open with its input for another attempt.
        if (action == ActionCode.ACTION_REGISTER_ACCOUNT && isOk(data)) dismiss();
    }
}
