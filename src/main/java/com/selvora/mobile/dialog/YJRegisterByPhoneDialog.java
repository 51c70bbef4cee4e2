package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;

/**
 * Registers with a phone and its code; the password is set next.
 */
public class YJRegisterByPhoneDialog extends YJBaseRegisterDialog {

    public YJRegisterByPhoneDialog(Activity activity) {
        super(activity, "yj_dialog_register_phone", "手机注册");
        final EditText phone = find("yj_et_register_phone");
        final EditText code = find("yj_et_register_code");
        setupCodeButton("yj_btn_register_code", phone);
        ((TextView) find("yj_tv_register_link1")).setText("账号注册");
        onClick("yj_tv_register_link1", v -> showRegister(100));
        onClick("yj_tv_register_link2", v -> backToLogin());
        onClick("yj_btn_register_submit", v -> {
            if (isEmpty(text(phone), "请输入手机号码") || isEmpty(text(code), "请输入验证码")) return;
            sendAction(ActionCode.ACTION_REGISTER_PHONE, args(ActionCode.Argument.phone, text(phone),
                    ActionCode.Argument.code, text(code)));
        });
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        if (action == ActionCode.ACTION_REGISTER_PHONE && isOk(data)) dismiss();
    }
}
