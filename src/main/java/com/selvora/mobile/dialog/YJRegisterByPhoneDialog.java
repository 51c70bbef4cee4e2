package com.selvora.mobile.dialog;

import android.app.Activity;

import com.selvora.game.sdk.base.ActionCode;

/**
 * Registers with a phone and its code; the password is set next.
 */
public class YJRegisterByPhoneDialog extends YJBaseRegisterDialog {

    public YJRegisterByPhoneDialog(Activity activity) {
        super(activity, "yj_dialog_register_phone", "手机注册");
        setupPhoneForm(ActionCode.ACTION_REGISTER_PHONE);
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // A failure leaves the screen open with the phone and code kept.
        if (action == ActionCode.ACTION_REGISTER_PHONE && isOk(data)) dismiss();
    }
}
