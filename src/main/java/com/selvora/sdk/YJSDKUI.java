/*
 * Declares the account screens the SDK's UI can show: welcome, login, account, tip, real-name,
 * bind-phone, password, agreement, registration and bound-account dialogs. Each call takes the
 * activity to show over, and ten of the fourteen also take an IActionContainer.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IUI;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.IDismissListener;

import java.util.List;

/**
 * The account screens of the SDK's UI.
 */
public interface YJSDKUI extends IUI {
    void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener);

    void showLoginDialog(Activity activity, String account, String pwd, boolean isAuto, List<AccountInfo> list,
                         YJLoginDialog.OnClickLoginListener loginListener, IActionContainer parent);

    void showAccountDialog(Activity activity, String username, String password, DialogInterface.OnDismissListener listener);

    void showTipDialog(Activity activity, String title, String okText, String cancelText, DialogInterface.OnClickListener okListener);

    /**
     * This overload takes the button position and the cancelable flag as arguments; the next one
     * takes a Bundle in their place.
     */
    void showRealNameFragment(Activity activity, int buttonPosition, boolean cancelable, boolean autoSkip,
                              IDismissListener listener, IActionContainer parent);

    void showRealNameFragment(Activity activity, Bundle bundle, boolean autoSkip, IDismissListener listener, IActionContainer parent);

    void showBindPhoneFragment(Activity activity, Bundle bundle, IActionContainer parent);

    void showModifyPasswordFragment(Activity activity, IActionContainer parent);

    void showRegisterAgreementDialog(Activity activity, String content);

    void showRegisterDialog(Activity activity, int requestMode, IActionContainer parent);

    void showSetPasswordDialog(Activity activity, IActionContainer container, String phone);

    void showForgetPwdDialog(Activity activity, IActionContainer parent);

    void showFindPwdDialog(Activity activity, IActionContainer parent);

    void showBoundAccountListDialog(Activity activity, String phone, IActionContainer parent);
}
