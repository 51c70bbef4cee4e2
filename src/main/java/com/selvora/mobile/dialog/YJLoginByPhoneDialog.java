package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.BaseResultBean;

/**
 * Logs in with a phone and the code sent to it.
 */
public class YJLoginByPhoneDialog extends YJBaseRegisterDialog {

    public YJLoginByPhoneDialog(Activity activity) {
        super(activity, "yj_dialog_register_phone", "手机登录");
        ((TextView) find("yj_btn_register_submit")).setText("登录");
        setupPhoneForm(ActionCode.ACTION_LOGIN_PHONE);
    }

    /**
     * No account (2) or several (3): the next screen takes over.
     */
    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // Results other than 2 and 3 keep this screen open.
        if (action == ActionCode.ACTION_LOGIN_PHONE && data != null
                && (((BaseResultBean) data).ret == 2 || ((BaseResultBean) data).ret == 3)) {
            dismiss();
        }
    }
}
