/*
 * Offers two ways to recover a forgotten password: the phone reset screen, or the customer service
 * screen.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;

/**
 * Ways to get a forgotten password back: by phone, or from customer service.
 */
public class YJForgetPwdDialog extends YJBaseDialog {

    public YJForgetPwdDialog(Activity activity) {
        super(activity);
        setContentView(loadLayout("yj_dialog_forget_pwd"));
        ((TextView) find("yj_tv_title")).setText("忘记密码");
        setCancelable(false);
        onClick("yj_iv_close", v -> backToLogin());
        // This dialog closes before the request, so the reset screen replaces it.
        onClick("yj_btn_forget_phone", v -> {
            dismiss();
            sendAction(ActionCode.ACTION_SHOW_FIND_PWD, null);
        });
        // This dialog stays open, so it is still there when the customer service screen is closed.
        onClick("yj_btn_forget_kefu", v -> sendAction(ActionCode.ACTION_SHOW_CUSTOMER_SERVICE, null));
    }
}
