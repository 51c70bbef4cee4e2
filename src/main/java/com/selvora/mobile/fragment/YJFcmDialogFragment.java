/*
 * Real-name screen that checks the name and an 18-character id number, then sends ACTION_REALNAME.
 * On a result with ret 1 it tells the parent, closes, and calls the close listener.
 * setDialogArguments must be called before the view is built, since getContentView and onStart
 * read its values.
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
 * Real-name verification: name and an 18-character id card number.
 */
public class YJFcmDialogFragment extends YJBaseFragment {
    /**
     * Defaults: cancelable, close button shown, no automatic skip.
     */
    private boolean cancelable = true;
    private int buttonPosition = -2;
    private boolean autoSkip;
    private IDismissListener closeListener;

    /**
     * Not cancelable: no close button and no back; autoSkip: closes at once when already verified.
     */
    public void setDialogArguments(boolean cancelable, int buttonPosition, boolean autoSkip) {
        this.cancelable = cancelable;
        this.buttonPosition = buttonPosition;
        this.autoSkip = autoSkip;
    }

    public void setCloseListener(IDismissListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, getThemeController().realNameLayout());
        setTitleText(view, "实名认证");
        View close = getCloseButton(view, buttonPosition);
        close.setOnClickListener(v -> close());
        // When the screen is not cancelable, the chosen button is hidden whatever buttonPosition
        // is.
        close.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        // Also blocks the back key and outside touches for the dialog.
        setCancelable(cancelable);
        final EditText name = find(view, "yj_et_fcm_name");
        final EditText idCard = find(view, "yj_et_fcm_idcard");
        find(view, "yj_btn_fcm_submit").setOnClickListener(v -> {
            if (isEmpty(text(name), "名字不能为空") || isEmpty(text(idCard), "身份证号码不能为空")) return;
            // Only the length is checked, so any 18 characters pass.
            if (text(idCard).length() != 18) {
                ToastUtils.toastShow(getActivity(), "请输入18位身份证号码");
                return;
            }
            Bundle args = new Bundle();
            args.putString(ActionCode.Argument.realName, text(name));
            args.putString(ActionCode.Argument.idCard, text(idCard));
            sendAction(ActionCode.ACTION_REALNAME, args);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a screen opened for an already verified user closes as soon as
        // it appears.
        if (autoSkip && getPresenter().getLoginCredentials().isRealNameVerified()) close();
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        if (action == ActionCode.ACTION_REALNAME && data != null && ((BaseResultBean) data).ret == 1) {
            ToastUtils.toastShow(getActivity(), "实名认证成功");
            notifyParent(action, data);
            close();
            // Called only on success, after close; closing with the button does not call it.
            if (closeListener != null) closeListener.onDismiss();
        }
    }
}
