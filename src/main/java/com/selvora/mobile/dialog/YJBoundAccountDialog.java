/*
 * Lists the accounts bound to a phone number and lets the user pick one to log in with. Showing
 * the dialog sends the lookup request. The matching response arrives through notifyDataChanged,
 * which rebuilds one clickable row per name. Each row sends a phone login carrying both the phone
 * and the chosen name.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.BaseResultBean;

import java.util.List;

/**
 * The accounts bound to a verified phone; a row logs that account in.
 */
public class YJBoundAccountDialog extends YJBaseDialog {
    /**
     * The phone this dialog was opened for; it is reused in both the lookup request and each row's
     * login request.
     */
    private final String phone;

    public YJBoundAccountDialog(Activity activity, String phone) {
        super(activity);
        this.phone = phone;
        setContentView(loadLayout("yj_dialog_bound_account"));
        ((TextView) find("yj_tv_title")).setText("选择账号");
        setCancelable(false);
        onClick("yj_iv_close", v -> backToLogin());
    }

    @Override
    public void show() {
        super.show();
        // The request goes out only after super.show(), so the response cannot arrive before the
        // dialog is on screen to receive it.
        sendAction(ActionCode.ACTION_GET_BOUND_ACCOUNTS, args(ActionCode.Argument.phone, phone));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // Responses to any other action, and failed lookups, leave the current rows untouched.
        if (action != ActionCode.ACTION_GET_BOUND_ACCOUNTS || !isOk(data)) return;
        LinearLayout rows = find("yj_ll_bound_accounts");
        // Old rows are cleared first, so a repeated response replaces the list instead of
        // appending duplicates.
        rows.removeAllViews();
        // The cast assumes a lookup response is a BaseResultBean whose data is a list of account
        // names.
        for (final String name : ((BaseResultBean<List<String>>) data).data) {
            TextView row = new TextView(getContext());
            row.setText(name);
            row.setPadding(0, 24, 0, 24);
            // Each lambda captures its own name, so tapping the third row logs in the third
            // account.
            row.setOnClickListener(v -> sendAction(ActionCode.ACTION_LOGIN_PHONE,
                    args(ActionCode.Argument.phone, phone, ActionCode.Argument.name, name)));
            rows.addView(row);
        }
    }
}
