/*
 * User centre screen that shows the name, UID, phone state and real-name state, with buttons that
 * send the actions for the other account screens. setLoginCredentials must be called before the
 * view is built, since refresh reads it. When one of those screens reports back, notifyDataChanged
 * reruns refresh so the labels and buttons follow the new state.
 */
package com.selvora.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.net.model.LoginResultBean;

/**
 * The user centre: account, phone binding, real-name state and the account actions.
 */
public class YJHomeDialogFragment extends YJBaseFragment implements View.OnClickListener {
    private ILoginCredentials loginCredentials;
    /**
     * Optional; when set, its name is shown instead of the credentials' name.
     */
    private LoginResultBean user;
    /**
     * Kept so refresh can update the labels after creation.
     */
    private View view;

    public void setLoginCredentials(ILoginCredentials loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    public void putUserArgument(LoginResultBean user) {
        this.user = user;
    }

    /**
     * Always true here; it is public and not final, so a subclass can turn the tip off.
     */
    public boolean showBindTips() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflate(inflater, getThemeController().homeLayout());
        setTitleText(view, "用户中心");
        // The close button shares the onClick handler and falls into its last branch.
        getCloseButton(view, -2).setOnClickListener(this);
        for (String id : new String[]{"yj_btn_home_bind_phone", "yj_btn_home_realname", "yj_btn_home_change_pwd",
                "yj_btn_home_kefu", "yj_btn_home_switch"}) {
            find(view, id).setOnClickListener(this);
        }
        refresh();
        return view;
    }

    private void refresh() {
        boolean bound = loginCredentials.isBindPhone();
        boolean verified = loginCredentials.isRealNameVerified();
        ((TextView) find(view, "yj_tv_home_name")).setText(user == null ? loginCredentials.getUname() : user.getUname());
        ((TextView) find(view, "yj_tv_home_uid")).setText("UID：" + loginCredentials.getUid());
        ((TextView) find(view, "yj_tv_home_phone")).setText(bound ? "手机：已绑定" : "手机：未绑定");
        ((TextView) find(view, "yj_tv_home_realname")).setText(verified ? "实名：已认证" : "实名：未认证");
        find(view, "yj_btn_home_bind_phone").setVisibility(bound ? View.GONE : View.VISIBLE);
        find(view, "yj_btn_home_realname").setVisibility(verified ? View.GONE : View.VISIBLE);
        // Example: when bound is false the tip is shown; when bound is true it is hidden whatever
        // showBindTips returns.
        find(view, "yj_tv_home_bind_tip").setVisibility(showBindTips() && !bound ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name on every click and compared with the clicked view.
        if (v.getId() == loadId("yj_btn_home_bind_phone")) {
            sendAction(ActionCode.ACTION_SHOW_BIND_PHONE, null);
        } else if (v.getId() == loadId("yj_btn_home_realname")) {
            sendAction(ActionCode.ACTION_SHOW_REALNAME, null);
        } else if (v.getId() == loadId("yj_btn_home_change_pwd")) {
            sendAction(ActionCode.ACTION_SHOW_CHANGE_PWD, null);
        } else if (v.getId() == loadId("yj_btn_home_kefu")) {
            sendAction(ActionCode.ACTION_SHOW_CUSTOMER_SERVICE, null);
        } else if (v.getId() == loadId("yj_btn_home_switch")) {
            // The user centre closes first, then the switch action is sent.
            close();
            sendAction(ActionCode.ACTION_SWITCH_ACCOUNT, null);
        } else {
            close();
        }
    }

    /**
     * A screen opened from here changed the account: show its new state.
     */
    @Override
    public void notifyDataChanged(int action, Object data) {
        // Ignores action and data; before the view exists there is nothing to refresh.
        if (view != null) refresh();
    }

    @Override
    public boolean allowAccess() {
        // Access is allowed only when credentials are set and logged in.
        return loginCredentials != null && loginCredentials.isLogged();
    }
}
