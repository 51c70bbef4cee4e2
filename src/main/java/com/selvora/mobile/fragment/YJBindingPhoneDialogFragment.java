/*
 * Screen that sends a code to a phone number and then binds the phone with that code. The send
 * button starts a countdown on itself and sends ACTION_SEND_PHONE_CODE, and the submit button
 * sends ACTION_BIND_PHONE. notifyDataChanged resets the countdown when sending fails and closes
 * the screen when binding succeeds.
 */
package com.selvora.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvora.common.StringUtils;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.mobile.widget.VerifyCodeTimer;

/**
 * Binds a phone to the account with a code sent to it.
 */
public class YJBindingPhoneDialogFragment extends YJBaseFragment {
    private VerifyCodeTimer timer;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, getThemeController().bindPhoneLayout());
        setTitleText(view, "绑定手机");
        // The button position comes from the arguments and defaults to the close button.
        getCloseButton(view, getArguments(ActionCode.Argument.button, -2)).setOnClickListener(v -> close());
        final EditText phone = find(view, "yj_et_bind_phone");
        final EditText code = find(view, "yj_et_bind_code");
        Button codeButton = find(view, "yj_btn_bind_code");
        timer = new VerifyCodeTimer(codeButton);
        codeButton.setOnClickListener(v -> {
            if (!StringUtils.isPhone(text(phone))) {
                ToastUtils.toastShow(getActivity(), "手机号码格式错误");
                return;
            }
            // The countdown starts before the result is known; a failed send resets it in
            // notifyDataChanged.
            timer.begin();
            Bundle args = new Bundle();
            args.putString(ActionCode.Argument.phone, text(phone));
            sendAction(ActionCode.ACTION_SEND_PHONE_CODE, args);
        });
        find(view, "yj_btn_bind_submit").setOnClickListener(v -> {
            if (isEmpty(text(code), "请输入验证码")) return;
            Bundle args = new Bundle();
            args.putString(ActionCode.Argument.code, text(code));
            sendAction(ActionCode.ACTION_BIND_PHONE, args);
        });
        return view;
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // Success means a non-null result whose ret is 1; any other ret counts as failure.
        boolean ok = data != null && ((BaseResultBean) data).ret == 1;
        if (action == ActionCode.ACTION_SEND_PHONE_CODE && !ok) {
            timer.reset();
        } else if (action == ActionCode.ACTION_BIND_PHONE && ok) {
            ToastUtils.toastShow(getActivity(), "绑定成功");
            timer.cancel();
            // The parent, such as the user centre, is told before this screen closes so it can
            // show the new state.
            notifyParent(action, data);
            close();
        }
    }
}
