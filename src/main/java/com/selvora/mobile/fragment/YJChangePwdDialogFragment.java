/*
 * Screen that checks the old password, the new one and its confirmation, then sends
 * ACTION_CHANGE_PASSWORD; a result with ret 1 shows a toast and closes the screen.
 */
package com.selvora.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.BaseResultBean;

/**
 * Changes the password: the old one, the new one twice.
 */
public class YJChangePwdDialogFragment extends YJBaseFragment {

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, getThemeController().changePwdLayout());
        setTitleText(view, "修改密码");
        getCloseButton(view, getArguments(ActionCode.Argument.button, -2)).setOnClickListener(v -> close());
        final EditText oldPwd = find(view, "yj_et_old_pwd");
        final EditText newPwd = find(view, "yj_et_new_pwd");
        final EditText confirm = find(view, "yj_et_new_pwd_confirm");
        find(view, "yj_btn_change_pwd_submit").setOnClickListener(v -> {
            // The check short-circuits, so only the first empty field gets a toast.
            if (isEmpty(text(oldPwd), "请输入原密码") || isEmpty(text(newPwd), "请输入新密码")) return;
            // Both sides are trimmed; an empty confirmation fails here, since the new password is
            // already known to be non-empty.
            if (!text(newPwd).equals(text(confirm))) {
                ToastUtils.toastShow(getActivity(), "两次输入的密码不一致");
                return;
            }
            Bundle args = new Bundle();
            args.putString(ActionCode.Argument.oldPassword, text(oldPwd));
            // Only the old and new passwords are sent, not the confirmation.
            args.putString(ActionCode.Argument.password, text(newPwd));
            sendAction(ActionCode.ACTION_CHANGE_PASSWORD, args);
        });
        return view;
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // A failed change does nothing here, and the parent is not notified.
        if (action == ActionCode.ACTION_CHANGE_PASSWORD && data != null && ((BaseResultBean) data).ret == 1) {
            ToastUtils.toastShow(getActivity(), "密码修改成功");
            close();
        }
    }
}
