/*
 * Replaces the SDK UI dialogs with their red-packet V2 variants when the configured reward version
 * is "v2", and otherwise falls back to the inherited YJSDKUIImpl behaviour. Each override builds
 * its V2 dialog and fills it with login credentials, user info or arguments from the presenter. It
 * then attaches the owner action listener and any parent container and shows the dialog. The
 * customer-service and real-name dialogs also require a logged-in presenter before the V2 path is
 * taken.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.mobile.fragment.IDismissListener;
import com.selvora.sdk.impl.YJSDKUIImpl;

public class RedpacketSdkUI extends YJSDKUIImpl {
    /**
     * 新版本红包
     */
    public static final String REWARD_VERSION_V2 = "v2";
    /**
     * May be null; checkVersion then returns false, and every override uses the superclass.
     */
    private String rewardVersion;

    public RedpacketSdkUI(IPresenter presenter, String rewardVersion) {
        super(presenter);
        this.rewardVersion = rewardVersion;
    }

    public boolean checkVersion(String version) {
        // Exact, case-sensitive match: "v2" selects V2, while "V2" or null does not.
        return rewardVersion != null && rewardVersion.equals(version);
    }

    @Override
    public void showHomeDialog(Activity owner) {
        if (checkVersion(REWARD_VERSION_V2)) {
            // If a home dialog registered under this class name is already showing, no second one
            // is opened.
            IActionContainer container = ActionContainerSet.get().take(RedpacketV2HomeFragment.class.getName());
            if (container != null && container.isShowing()) {
                return;
            }
            RedpacketV2HomeFragment homeDialogFragment = new RedpacketV2HomeFragment();
            // Credentials and user info are read from the presenter each time the dialog is shown.
            homeDialogFragment.setLoginCredentials(iPresenter.getLoginCredentials());
            homeDialogFragment.putUserArgument(iPresenter.getUserInfo());
            homeDialogFragment.setActionListener(getOwnerActionListener());
            homeDialogFragment.show(owner);
        } else {
            super.showHomeDialog(owner);
        }
    }

    @Override
    public void showCustomerServiceDialog(Activity activity) {
        // Being logged out or on a non-V2 version each falls back to the inherited dialog.
        if (!iPresenter.isLogged() || !checkVersion(REWARD_VERSION_V2)) {
            super.showCustomerServiceDialog(activity);
            return;
        }
        RedpacketV2CustomerServiceDialog customerServiceDialog = new RedpacketV2CustomerServiceDialog(activity);
        customerServiceDialog.setLoginCredentials(iPresenter.getLoginCredentials());
        customerServiceDialog.setActionListener(getOwnerActionListener());
        // Sizes the window to full width and content height and centres it before the background
        // alpha is set and the dialog is shown.
        customerServiceDialog.getWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0).setGravity(Gravity.CENTER);
        customerServiceDialog.setBackGroundAlpha(0.1f);
        customerServiceDialog.show();
    }

    @Override
    public void showWxGzhDialog(Activity activity, String description, String qrcode) {
        if (checkVersion(REWARD_VERSION_V2)) {
            RedpacketV2GzhFragment dialogFragment = new RedpacketV2GzhFragment();
            dialogFragment.setLoginCredentials(iPresenter.getLoginCredentials());
            dialogFragment.putArgs(description, qrcode, iPresenter.getGameId());
            dialogFragment.setActionListener(getOwnerActionListener());
            dialogFragment.show(activity);
        } else {
            super.showWxGzhDialog(activity, description, qrcode);
        }
    }

    @Override
    public void showBindPhoneFragment(Activity activity, Bundle args, IActionContainer parentContainer) {
        if (checkVersion(REWARD_VERSION_V2)) {
            RedpacketV2BindPhoneFragment bindPhoneDialogFragment = new RedpacketV2BindPhoneFragment();
            // Arguments are set only when supplied; otherwise the fragment gets none.
            if (args != null) {
                bindPhoneDialogFragment.setArguments(args);
            }
            bindPhoneDialogFragment.setActionListener(getOwnerActionListener());
            bindPhoneDialogFragment.setParentContainer(parentContainer);
            bindPhoneDialogFragment.show(activity);
        } else {
            super.showBindPhoneFragment(activity, args, parentContainer);
        }
    }

    @Override
    public void showRealNameFragment(Activity activity, Bundle args, boolean updateRealName,
                                     IDismissListener closeListeners, IActionContainer parentContainer) {
        if (iPresenter.isLogged() && checkVersion(REWARD_VERSION_V2)) {
            boolean canDismiss = true;
            // Dismissal is allowed by default and follows the cancelable argument when args are
            // given; args is passed to the fragment even when null.
            if (null != args) {
                canDismiss = args.getBoolean(ActionCode.Argument.cancelable, true);
            }
            RedpacketV2RealnameFragment realNameDialogFragment = new RedpacketV2RealnameFragment();
            realNameDialogFragment.setArguments(args);
            realNameDialogFragment.setDialogArguments(canDismiss, -1, updateRealName);
            realNameDialogFragment.setActionListener(getOwnerActionListener());
            realNameDialogFragment.setCloseListener(closeListeners);
            realNameDialogFragment.setParentContainer(parentContainer);
            realNameDialogFragment.show(activity);
        } else {
            super.showRealNameFragment(activity, args, updateRealName, closeListeners, parentContainer);
        }
    }


    @Override
    public void showModifyPasswordFragment(Activity activity, IActionContainer parentContainer) {
        // Same V2 check as the other overrides, without a login requirement.
        if (checkVersion(REWARD_VERSION_V2)) {
            RedpacketV2ChangePwdFragment changePwdDialogFragment = new RedpacketV2ChangePwdFragment();
            changePwdDialogFragment.setActionListener(getOwnerActionListener());
            changePwdDialogFragment.setParentContainer(parentContainer);
            changePwdDialogFragment.show(activity);
        } else {
            super.showModifyPasswordFragment(activity, parentContainer);
        }
    }
}
