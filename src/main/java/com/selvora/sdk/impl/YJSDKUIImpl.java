/*
 * Opens the SDK's account screens: welcome, login, account display, tips, real-name verification,
 * phone binding, password changes, registration agreement, registration, password set/reset/find,
 * and the bound-account list. Each method builds one dialog or dialog fragment, gives it the owner
 * action listener from BaseUI and, where one is passed, a parent IActionContainer, and then shows
 * it. The real-name, bind-phone and change-password screens branch on getGameViewType(). In the
 * other branch they move YJInnerViewOperator to an embedded page instead of opening a new dialog.
 * Only showLoginDialog switches to the UI thread itself; the other methods call show() on the
 * caller's thread.
 */
package com.selvora.sdk.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.BaseUI;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJAccountShowDialog;
import com.selvora.mobile.dialog.YJBaseRegisterDialog;
import com.selvora.mobile.dialog.YJBoundAccountDialog;
import com.selvora.mobile.dialog.YJFindPasswordDialog;
import com.selvora.mobile.dialog.YJForgetPwdDialog;
import com.selvora.mobile.dialog.YJLoginByPhoneDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJRegisterByAccountDialog;
import com.selvora.mobile.dialog.YJRegisterByPhoneDialog;
import com.selvora.mobile.dialog.YJSetPwdDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.IDismissListener;
import com.selvora.mobile.fragment.YJBindingPhoneDialogFragment;
import com.selvora.mobile.fragment.YJChangePwdDialogFragment;
import com.selvora.mobile.fragment.YJFcmDialogFragment;
import com.selvora.mobile.fragment.YJRegisterAgreementDialogFragment;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.sdk.YJSDKUI;

import java.util.List;

/**
 * Dialogs reach the presenter only through the listener returned by getOwnerActionListener(), so
 * every screen created here reports its actions to the same owner.
 */
public class YJSDKUIImpl extends BaseUI implements YJSDKUI {

  public YJSDKUIImpl(IPresenter presenter) {
    super(presenter);
  }

  @Override
  public void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener) {
    YJWelcomeDialog welcomeDialog = YJWelcomeDialog.getInstance(activity);
    welcomeDialog.setLoginClickListener(listener);
    welcomeDialog.setActionListener(getOwnerActionListener());
    welcomeDialog.show();
  }

  @Override public void showLoginDialog(final Activity activity, final String account,
      final String pwd, final boolean isAuto, final List<AccountInfo> list,
      final YJLoginDialog.OnClickLoginListener loginListener, final IActionContainer parent) {
    // Every setter runs inside the posted Runnable, before show(), so the login dialog is complete
    // before it appears, even when this method is called off the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        YJLoginDialog loginDialog = YJLoginDialog.getInstance(activity);
        loginDialog.setAccountText(account);
        loginDialog.setPasswordText(pwd);
        loginDialog.setOnClickLogin(loginListener);
        loginDialog.setAuto(isAuto);
        loginDialog.setList(list);
        // By default this passes 102, the same requestMode that makes showRegisterDialog open the
        // phone-login dialog.
        loginDialog.setDefaultRegPattern(getDefaultRegPattern());
        loginDialog.setCanRegister(iPresenter.getSDKConfig().isAllowRegister());
        // Only a metadata value of exactly 1 hides the close button; any other value keeps it
        // visible.
        loginDialog.setShowCloseButton(
            iPresenter.getMetaData().getInt("YJSDK_LOGIN_CLOSE_HIDE") != 1);
        loginDialog.setActionListener(getOwnerActionListener());
        loginDialog.setParentContainer(parent);
        loginDialog.show();
      }
    });
  }

  //获取默认的登录页面
  protected int getDefaultRegPattern(){
    // Subclasses override this to change the pattern handed to the login dialog; this base version
    // always returns 102.
    return 102;
  }


  @Override public void showAccountDialog(Activity activity, String username, String password,
      DialogInterface.OnDismissListener listener) {
    YJAccountShowDialog accountShowDialog =
        new YJAccountShowDialog(activity, username, password);
    accountShowDialog.setActionListener(getOwnerActionListener());
    accountShowDialog.setOnDismissListener(listener);
    accountShowDialog.show();
  }

  @Override public void showTipDialog(Activity activity, String title, String okText,
      String cancelText, DialogInterface.OnClickListener okListener) {
    // Forwards to BaseUI.showDialog with only the title, the two button texts and the OK listener
    // filled in; every other slot is null.
    showDialog(activity,null, title, okText, okListener, cancelText, null,null);
  }

  @Override
  public void showRealNameFragment(Activity activity, int buttonPosition, boolean cancelable,
      boolean autoSkip, IDismissListener listener, IActionContainer parent) {
    Bundle bundle = new Bundle();
    bundle.putInt(ActionCode.Argument.button, buttonPosition);
    bundle.putBoolean(ActionCode.Argument.cancelable, cancelable);
    // Packs the button position and cancelable flag into a Bundle so both overloads share one code
    // path.
    showRealNameFragment(activity, bundle, autoSkip, listener, parent);
  }

  @Override
  public void showRealNameFragment(Activity activity, Bundle bundle, boolean autoSkip,
      IDismissListener listener, IActionContainer parent) {
    // Defaults used when no Bundle is given: no button position (-1) and a cancelable dialog. A
    // Bundle missing either key gets the same defaults from the getInt/getBoolean fallbacks.
    int buttonPosition = -1;
    boolean cancelable = true;
    if(bundle != null){
      buttonPosition = bundle.getInt(ActionCode.Argument.button,-1);
      cancelable = bundle.getBoolean(ActionCode.Argument.cancelable,true);
    }
    // The embedded real-name page is used only when both conditions hold. For example, view type 2
    // with no logged-in user still opens YJFcmDialogFragment, and so does view type 1 whether
    // logged in or not. In the embedded branch the yj_jump_fcm preference is set to true, and the
    // page index is set to PAGE_HOME after navigation.
    if(getGameViewType() != 1 && iPresenter.isLogged()){
      YJSharePreferences.save(activity,"yj_jump_fcm",true);
      YJInnerViewOperator.getInstance().toShowView(activity, -1, YJInnerViewOperator.PAGE_REALNAME,null);
      YJInnerViewOperator.getInstance().setPageIndex(YJInnerViewOperator.PAGE_HOME);
    }else{
      YJFcmDialogFragment fcmDialogFragment = new YJFcmDialogFragment();
      // The fragment receives the original Bundle, which may be null, as its arguments, and the
      // parsed values separately through setDialogArguments.
      fcmDialogFragment.setArguments(bundle);
      fcmDialogFragment.setDialogArguments(cancelable,buttonPosition,autoSkip);
      fcmDialogFragment.setCloseListener(listener);
      fcmDialogFragment.setActionListener(getOwnerActionListener());
      fcmDialogFragment.setParentContainer(parent);
      fcmDialogFragment.show(activity);
    }
  }

  @Override
  public void showBindPhoneFragment(Activity activity, Bundle bundle, IActionContainer parent) {
    // The choice here does not depend on login: type 1 opens a standalone fragment, and any other
    // type moves the inner view to the bind-phone page. A null Bundle leaves the fragment's
    // arguments unset.
    if (getGameViewType() == 1){
      YJBindingPhoneDialogFragment bindingPhoneDialogFragment = new YJBindingPhoneDialogFragment();
      if(bundle != null){
        bindingPhoneDialogFragment.setArguments(bundle);
      }
      bindingPhoneDialogFragment.setActionListener(getOwnerActionListener());
      bindingPhoneDialogFragment.setParentContainer(parent);
      bindingPhoneDialogFragment.show(activity);
    }else{
      YJInnerViewOperator.getInstance().toShowNextView(YJInnerViewOperator.PAGE_BIND_PHONE,null);
      YJInnerViewOperator.getInstance().setPageIndex(YJInnerViewOperator.PAGE_HOME);
    }
  }

  @Override public void showModifyPasswordFragment(Activity activity, IActionContainer parent) {
    // Uses the same view-type split as showBindPhoneFragment, with the inner view moved to the
    // change-password page.
    if (getGameViewType() == 1){
      YJChangePwdDialogFragment dialogFragment = new YJChangePwdDialogFragment();
      dialogFragment.setActionListener(getOwnerActionListener());
      dialogFragment.setParentContainer(parent);
      dialogFragment.show(activity);
    }else {
      YJInnerViewOperator.getInstance().toShowNextView(YJInnerViewOperator.PAGE_CHANGE_PWD,null);
      YJInnerViewOperator.getInstance().setPageIndex(YJInnerViewOperator.PAGE_HOME);
    }
  }

  @Override public void showRegisterAgreementDialog(Activity activity, String content) {
    YJRegisterAgreementDialogFragment agreementDialogFragment = new YJRegisterAgreementDialogFragment();
    agreementDialogFragment.setUrl(content);
    agreementDialogFragment.show(activity);
  }

  @Override public void showRegisterDialog(Activity activity, int requestMode, IActionContainer parent) {
    YJBaseRegisterDialog dialog;
    // Maps requestMode to a dialog class: 100 opens account registration, 102 opens phone login,
    // and any other value (for example 101 or 0) falls through to phone registration.
    if(requestMode == 100){
      dialog = new YJRegisterByAccountDialog(activity);
    } else if (requestMode == 102){
      dialog = new YJLoginByPhoneDialog(activity);
    }else {
      dialog = new YJRegisterByPhoneDialog(activity);
    }
    dialog.setActionListener(getOwnerActionListener());
    dialog.setParentContainer(parent);
    dialog.show();
  }

  @Override
  public void showSetPasswordDialog(Activity activity, IActionContainer container, String phone) {
    // The phone number is passed to the set-password dialog's constructor rather than through a
    // setter.
    YJSetPwdDialog dialog = new YJSetPwdDialog(activity, phone);
    dialog.setActionListener(getOwnerActionListener());
    dialog.setParentContainer(container);
    dialog.show();
  }

  @Override public void showForgetPwdDialog(Activity activity, IActionContainer parent) {
    YJForgetPwdDialog forgotPasswordDialog = new YJForgetPwdDialog(activity);
    forgotPasswordDialog.setParentContainer(parent);
    forgotPasswordDialog.setActionListener(getOwnerActionListener());
    forgotPasswordDialog.show();
  }

  @Override public void showFindPwdDialog(Activity activity, IActionContainer parent) {
    YJFindPasswordDialog forgotPasswordDialog = new YJFindPasswordDialog(activity);
    forgotPasswordDialog.setParentContainer(parent);
    forgotPasswordDialog.setActionListener(getOwnerActionListener());
    forgotPasswordDialog.show();
  }

  @Override public void showBoundAccountListDialog(Activity activity, String phone, IActionContainer parent) {
    YJBoundAccountDialog dialog = new YJBoundAccountDialog(activity, phone);
    dialog.setActionListener(getOwnerActionListener());
    dialog.setParentContainer(parent);
    dialog.show();
  }


}
