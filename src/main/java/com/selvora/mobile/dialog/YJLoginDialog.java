/*
 * Shows the account and password login screen. It offers a popup of this device's saved accounts
 * that fills both fields, and links to registration, password recovery and close. The owner must
 * set the listener, saved accounts, register mode and visibility flags after getInstance and
 * before the user acts. Login and close are handed to that listener. Submitting disables the
 * button until the next notifyDataChanged.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.YJState;

import java.util.ArrayList;
import java.util.List;

/**
 * Account and password login, with the accounts used on this device to pick from.
 */
public class YJLoginDialog extends YJBaseDialog {
    /**
     * Holds the most recently built dialog; getInstance replaces it on every call.
     */
    private static YJLoginDialog mInstance;
    private final EditText account;
    private final EditText password;
    private final CheckBox auto;
    private final Button login;
    /**
     * Must be set through setOnClickLogin before the user taps login or close, because both
     * handlers call it directly.
     */
    private OnClickLoginListener listener;
    /**
     * Saved accounts for the popup; the popup uses the same index for display and for lookup, so
     * the order matters.
     */
    private List<AccountInfo> list = new ArrayList<>();
    /**
     * Stays 0 unless setDefaultRegPattern is called; it becomes the mode of the register screen
     * opened from the link.
     */
    private int defaultRegPattern;

    public interface OnClickLoginListener {
        void onClickLogin(YJLoginDialog dialog, String account, String password, boolean auto);

        void onClickClose();
    }

    private YJLoginDialog(Activity activity) {
        super(activity);
        setContentView(loadLayout(YJState.get().getTheme().loginLayout()));
        ((TextView) find("yj_tv_title")).setText("账号登录");
        setCancelable(false);
        account = find("yj_et_login_account");
        password = find("yj_et_login_password");
        auto = find("yj_cb_login_auto");
        login = find("yj_btn_login");
        // Empty fields show a prompt and leave the button enabled; only a full submit disables it,
        // so one tap sends one login.
        login.setOnClickListener(v -> {
            if (isEmpty(text(account), "请输入账号") || isEmpty(text(password), "请输入密码")) return;
            login.setEnabled(false);
            listener.onClickLogin(this, text(account), text(password), auto.isChecked());
        });
        // The clicked view is passed as anchor, but the popup attaches itself to the account
        // field.
        onClick("yj_iv_login_more", this::showAccounts);
        onClick("yj_tv_login_register", v -> {
            dismiss();
            Bundle args = new Bundle();
            args.putInt(ActionCode.Argument.mode, defaultRegPattern);
            sendAction(ActionCode.ACTION_SHOW_REGISTER, args);
        });
        onClick("yj_tv_login_forget", v -> {
            dismiss();
            sendAction(ActionCode.ACTION_SHOW_FORGET_PWD, null);
        });
        onClick("yj_iv_close", v -> {
            dismiss();
            listener.onClickClose();
        });
    }

    public static YJLoginDialog getInstance(Activity activity) {
        // A visible earlier dialog is dismissed and a new one is always built, so only one login
        // dialog is on screen at a time.
        if (mInstance != null && mInstance.isShowing()) mInstance.dismiss();
        mInstance = new YJLoginDialog(activity);
        return mInstance;
    }

    private void showAccounts(View anchor) {
        // With no saved accounts the tap does nothing.
        if (list.isEmpty()) return;
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        List<String> names = new ArrayList<>();
        for (AccountInfo info : list) {
            names.add(info.getName());
        }
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        popup.setAnchorView(account);
        // The position indexes list directly, which works because names was built from list in the
        // same order.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setAccountText(list.get(position).getName());
            setPasswordText(list.get(position).getPassword());
            popup.dismiss();
        });
        popup.show();
    }

    public void setAccountText(String text) {
        account.setText(text);
    }

    public void setPasswordText(String text) {
        password.setText(text);
    }

    public void setOnClickLogin(OnClickLoginListener listener) {
        this.listener = listener;
    }

    public void setAuto(boolean isAuto) {
        auto.setChecked(isAuto);
    }

    /**
     * The given list is stored as is and read when the popup opens, so later changes to it show up
     * in the popup.
     */
    public void setList(List<AccountInfo> list) {
        this.list = list;
    }

    public void setDefaultRegPattern(int pattern) {
        defaultRegPattern = pattern;
    }

    public void setCanRegister(boolean canRegister) {
        find("yj_tv_login_register").setVisibility(canRegister ? View.VISIBLE : View.GONE);
    }

    public void setShowCloseButton(boolean show) {
        find("yj_iv_close").setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A failed login frees the button again; a successful one closes the dialog.
     */
    @Override
    public void notifyDataChanged(int action, Object data) {
        super.notifyDataChanged(action, data);
        // The button is re-enabled on any action's notification, not only on a login result.
        login.setEnabled(true);
    }
}
