/*
 * Shows a newly created account's name and password, labelled in Chinese as account and password.
 * The dialog is not cancelable, so the back key does not close it and only the OK button does.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.TextView;

/**
 * Shows a new account's name and password to remember.
 */
public class YJAccountShowDialog extends YJBaseDialog {

    public YJAccountShowDialog(Activity activity, String username, String password) {
        super(activity);
        setContentView(loadLayout("yj_dialog_account_show"));
        setCancelable(false);
        ((TextView) find("yj_tv_account_name")).setText("账号：" + username);
        ((TextView) find("yj_tv_account_password")).setText("密码：" + password);
        onClick("yj_btn_account_ok", v -> dismiss());
    }
}
