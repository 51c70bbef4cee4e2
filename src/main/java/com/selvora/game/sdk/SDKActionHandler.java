/*
 * Dispatches action codes from SDK screens. Show codes open a dialog or fragment through the
 * presenter's YJSDKUI. Request codes run an SDKService call on the presenter's connector through
 * request. Login, logout and account-switch codes go to SDKPresentImpl. handleAction resolves the
 * activity and reads every Bundle argument before the switch, so each branch works from the same
 * values. Follow-up steps sit in Answer lambdas, which run on the main thread after the connector
 * returns.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IExtensionComponent;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.service.SDKService;
import com.selvora.sdk.YJSDKUI;

import java.util.Map;

import static com.selvora.game.sdk.base.ActionCode.*;

/**
 * The owner action listener: the SDK's screens and requests; other codes go to the extensions.
 * Every request answer goes back to its container under the same code.
 */
class SDKActionHandler implements IActionListener {
    /**
     * Source of the UI, connector, credentials and extensions; every branch reaches them through
     * it rather than holding its own references.
     */
    private final SDKPresentImpl presenter;

    /**
     * Follow-up for a parsed result. request calls it only for a non-null result and before
     * notifying the container, so credentials are already updated when the screen reacts.
     */
    private interface Answer<T> {
        void on(T result);
    }

    SDKActionHandler(SDKPresentImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows progress, toasts msg when ret is not 1, runs answer for a successful result, then
     * tells the container.
     */
    private <T extends BaseResultBean> void request(final Activity activity, final int action, final IActionContainer container,
                                                    IConnector.IRequest<T> request, final Answer<T> answer) {
        final YJSDKUI ui = presenter.getUI();
        ui.showProgress(activity, "请稍候...");
        // The action code, as text, is the request flag. SDKConnector posts the finish through its
        // main-thread handler, so the UI calls in this callback run on the main thread.
        presenter.connector.doRequest(String.valueOf(action), request, new DefaultCallback<T>() {
            @Override
            public void onResult(String flag, T result) {
                // Progress is dismissed for every outcome, including the null result of a request
                // that threw.
                ui.dismissProgress();
                // ret 1 is success everywhere in this class, so only other codes toast. For
                // example, ret 0 with msg "x" shows "x", while ret 1 or an empty msg shows
                // nothing.
                if (result != null && result.ret != 1 && !TextUtils.isEmpty(result.msg)) {
                    ui.showToast(activity, result.msg);
                }
                if (result != null && answer != null) answer.on(result);
                // The container is told even when result is null, so a screen waiting on this code
                // still gets an answer after a failed request.
                if (container != null) container.notifyDataChanged(action, result);
            }
        });
    }

    @Override
    public void handleAction(int action, final IActionContainer container, Bundle bundle) {
        // Without a container, or when the container has no activity, the main activity kept in
        // YJState is used. A null bundle becomes an empty one, so the reads below return null
        // instead of throwing.
        final Activity activity = container == null || container.getActivity() == null
                ? YJState.get().getMainActivity() : container.getActivity();
        final Bundle args = bundle == null ? new Bundle() : bundle;
        final YJSDKUI ui = presenter.getUI();
        final ILoginCredentials credentials = presenter.getLoginCredentials();
        // The shared arguments are read once here; each branch uses the ones it needs and ignores
        // the rest.
        final String phone = args.getString(Argument.phone);
        final String code = args.getString(Argument.code);
        final String password = args.getString(Argument.password);
        final String name = args.getString(Argument.name);
        switch (action) {
            case ACTION_SHOW_REALNAME:
                ui.showRealNameFragment(activity, args, false, null, container);
                break;
            case ACTION_SHOW_HOME:
                ui.showHomeDialog(activity);
                break;
            case ACTION_SHOW_CUSTOMER_SERVICE:
                ui.showCustomerServiceDialog(activity);
                break;
            case ACTION_SHOW_WX_GZH:
                // The account name is read now, on the main thread, and captured for the
                // background request.
                final String uname = credentials.getUname();
                // The explicit type argument fixes T for request, so the lambda sees r.data as a
                // string map.
                this.<BaseResultBean<Map<String, String>>>request(activity, action, container, () -> SDKService.getGzhInfo(uname), r -> {
                    // The dialog's text and image come from the desc and qrcode entries of the
                    // returned map.
                    if (r.ret == 1) ui.showWxGzhDialog(activity, r.data.get("desc"), r.data.get("qrcode"));
                });
                break;
            case ACTION_SHOW_LOGIN:
                presenter.showLoginDialog(activity, name, null, false);
                break;
            case ACTION_SHOW_REGISTER:
                ui.showRegisterDialog(activity, args.getInt(Argument.mode), container);
                break;
            case ACTION_SHOW_FORGET_PWD:
                ui.showForgetPwdDialog(activity, container);
                break;
            case ACTION_SHOW_FIND_PWD:
                ui.showFindPwdDialog(activity, container);
                break;
            case ACTION_SHOW_AGREEMENT:
                ui.showRegisterAgreementDialog(activity, YJState.get().getDomain() + "/agreement.html");
                break;
            case ACTION_SHOW_BIND_PHONE:
                ui.showBindPhoneFragment(activity, args, container);
                break;
            case ACTION_SHOW_CHANGE_PWD:
                ui.showModifyPasswordFragment(activity, container);
                break;
            case ACTION_REALNAME:
                final String idCard = args.getString(Argument.idCard);
                final String realName = args.getString(Argument.realName);
                request(activity, action, container, () -> SDKService.realName(credentials.getUname(),
                        credentials.getSessionId(), realName, idCard), r -> {
                    // The birth year is cut from characters 6 to 9 of the id card. For example, a
                    // value beginning 1234561990 gives "1990".
                    if (r.ret == 1) credentials.setUserYearOfBirth(idCard.substring(6, 10));
                });
                break;
            case ACTION_SEND_PHONE_CODE:
                // Has no follow-up; the screen learns the outcome only through the container
                // notification.
                request(activity, action, container, () -> SDKService.sendCode(phone, credentials.getSessionId()), null);
                break;
            case ACTION_BIND_PHONE:
                request(activity, action, container, () -> SDKService.bindPhone(credentials.getUname(),
                        credentials.getSessionId(), code), r -> {
                    // Marks the account as bound locally, so later checks need no new request.
                    if (r.ret == 1) credentials.setBindPhone(true);
                });
                break;
            case ACTION_LOGIN:
                // The presenter shows its own progress for this login, and on failure it notifies
                // this container instead of reopening the login dialog.
                presenter.accountLogin(activity, name, password, container);
                break;
            case ACTION_LOGIN_PHONE:
                // ret 1 completes the login with the returned data. ret 2 opens the set-password
                // dialog for this phone, and ret 3 opens the bound-account list. Any other code
                // only toasts and notifies.
                this.<LoginBaseResultBean>request(activity, action, container, () -> SDKService.phoneLogin(phone, code, name), r -> {
                    if (r.ret == 1) {
                        presenter.onLoggedIn(r.data, r.data.getUname(), null, container);
                    } else if (r.ret == 2) {
                        ui.showSetPasswordDialog(activity, container, phone);
                    } else if (r.ret == 3) {
                        ui.showBoundAccountListDialog(activity, phone, container);
                    }
                });
                break;
            case ACTION_GET_BOUND_ACCOUNTS:
                request(activity, action, container, () -> SDKService.getBoundAccounts(phone), null);
                break;
            case ACTION_REGISTER_ACCOUNT:
                this.<LoginBaseResultBean>request(activity, action, container, () -> SDKService.register(name, password), r -> {
                    // info is read before ret is checked, and the login itself waits for the
                    // account dialog's callback. It passes no container, so no screen is notified
                    // of the token.
                    final LoginResultBean info = r.data;
                    if (r.ret == 1) ui.showAccountDialog(activity, name, password,
                            dialog -> presenter.onLoggedIn(info, name, password, null));
                });
                break;
            case ACTION_REGISTER_PHONE:
                // Registration by phone ends in the set-password dialog; the login happens later,
                // in ACTION_SET_PASSWORD.
                request(activity, action, container, () -> SDKService.registerPhone(phone, code), r -> {
                    if (r.ret == 1) ui.showSetPasswordDialog(activity, container, phone);
                });
                break;
            case ACTION_SET_PASSWORD:
                this.<LoginBaseResultBean>request(activity, action, container, () -> SDKService.setPassword(phone, password), r -> {
                    // The request only knew the phone, so the account name comes from the
                    // response.
                    if (r.ret == 1) presenter.onLoggedIn(r.data, r.data.getUname(), password, container);
                });
                break;
            case ACTION_FIND_PASSWORD:
                this.<LoginBaseResultBean>request(activity, action, container, () -> SDKService.findPassword(phone, code, password), r -> {
                    if (r.ret == 1) {
                        ui.showToast(activity, "密码已重置，请登录");
                        // Reopens the login dialog pre-filled with the response's account name and
                        // the new password, with auto-login off.
                        presenter.showLoginDialog(activity, r.data.getUname(), password, false);
                    }
                });
                break;
            case ACTION_CHANGE_PASSWORD:
                final String oldPassword = args.getString(Argument.oldPassword);
                request(activity, action, container, () -> SDKService.changePassword(credentials.getUname(),
                        credentials.getSessionId(), oldPassword, password), r -> {
                    // Keeps the stored password in step with the new one, under the same account
                    // name.
                    if (r.ret == 1) credentials.setCurrentAccount(credentials.getUname(), password);
                });
                break;
            case ACTION_LOGOUT:
                presenter.logout(activity);
                break;
            case ACTION_SWITCH_ACCOUNT:
                presenter.switchAccount(activity);
                break;
            default:
                // Each extension receives the unmatched code with the container and the non-null
                // args.
                for (IExtensionComponent extension : presenter.getPluginEventHandler().getExtensions()) {
                    extension.handleExtensionAction(action, container, args);
                }
                break;
        }
    }
}
