/*
 * Builds the shared UI pieces every theme uses: message dialogs, toasts, a progress dialog, the
 * home, customer service and WX GZH dialogs, and float view menu state. The presenter comes in
 * through the constructor. Theme, game view type and owner action listener are read from YJState
 * on every call, so values set later are picked up. Only one tip dialog and one progress dialog
 * are tracked at a time.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.mobile.fragment.MHGzhDialogFragment;
import com.selvora.mobile.fragment.YJHomeDialogFragment;
import com.selvora.mobile.dialog.YJKeFuDialog;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.theme.ThemeController;

/**
 * The UI parts every theme shares: tips, progress, float view and the user centre screens.
 */
public abstract class BaseUI implements IUI {
    protected IPresenter iPresenter;
    /**
     * The progress dialog now shown, or null; showProgress and dismissProgress keep it that way.
     */
    private Dialog progressDialog;
    private AlertDialog tipDialog;
    /**
     * Message of the last tip dialog, used with tipDialog to skip repeats.
     */
    private String tipMessage;

    public BaseUI(IPresenter presenter) {
        this.iPresenter = presenter;
    }

    protected IActionListener getOwnerActionListener() {
        return YJState.get().getActionListener();
    }

    protected int getGameViewType() {
        return YJState.get().getGameViewType();
    }

    protected ThemeController getTheme() {
        return YJState.get().getTheme();
    }

    private YJFloatView getFloatView() {
        // Needs a theme in YJState; with none set, this call throws.
        return getTheme().getFloatView();
    }

    /**
     * A null title or cancel text leaves that part out; the same message is not shown twice at
     * once.
     */
    public void showDialog(Activity activity, String title, String message, String okText,
                           DialogInterface.OnClickListener okListener, String cancelText,
                           DialogInterface.OnClickListener cancelListener,
                           DialogInterface.OnDismissListener dismissListener) {
        // Skips only when the last dialog is still showing with an equal message, and
        // TextUtils.equals treats two nulls as equal. A new message does not dismiss the old
        // dialog, so both stay up and only the newer one is tracked.
        if (tipDialog != null && tipDialog.isShowing() && TextUtils.equals(tipMessage, message)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message).setPositiveButton(okText, okListener);
        if (title != null) builder.setTitle(title);
        if (cancelText != null) builder.setNegativeButton(cancelText, cancelListener);
        if (dismissListener != null) builder.setOnDismissListener(dismissListener);
        tipMessage = message;
        tipDialog = builder.show();
    }

    @Override
    public void showDefaultDialog(Activity activity, String title, String content, DialogInterface.OnClickListener okListener) {
        // Uses the fixed OK label 确定, with no cancel button, no dismiss listener and no title when
        // title is null.
        showDialog(activity, title, content, "确定", okListener, null, null, null);
    }

    @Override
    public void showToast(Activity activity, String msg) {
        ToastUtils.toastShow(activity, msg);
    }

    @Override
    public void showProgress(Activity activity, String msg) {
        // Closes any earlier progress dialog first, so repeated calls replace it rather than stack
        // it.
        dismissProgress();
        ResLoader res = ResLoader.get(activity);
        View view = activity.getLayoutInflater().inflate(res.layout("yj_dialog_progress"), null);
        view.setBackgroundResource(getTheme().getProgressBackground());
        ((ImageView) view.findViewById(res.id("yj_iv_progress"))).setImageResource(getTheme().getProgressIcon());
        TextView text = view.findViewById(res.id("yj_tv_progress"));
        text.setText(msg);
        text.setTextColor(activity.getResources().getColor(getTheme().getProgressTextColor()));
        progressDialog = new Dialog(activity);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(view);
        // The user cannot close it with the back key or an outside tap; this class closes it in
        // dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even if the dialog was not showing, so the next showProgress starts fresh.
        progressDialog = null;
    }

    @Override
    public void showHomeDialog(Activity activity) {
        // Type 1 shows the native home dialog fragment; any other value, such as 2, opens the home
        // page in the inner view operator instead.
        if (getGameViewType() == 1) {
            YJHomeDialogFragment homeDialogFragment = new YJHomeDialogFragment();
            homeDialogFragment.setLoginCredentials(iPresenter.getLoginCredentials());
            homeDialogFragment.putUserArgument(iPresenter.getUserInfo());
            homeDialogFragment.setActionListener(getOwnerActionListener());
            homeDialogFragment.show(activity);
        } else {
            YJInnerViewOperator.getInstance().toShowView(activity, 14, YJInnerViewOperator.PAGE_HOME, null);
        }
    }

    @Override
    public void showCustomerServiceDialog(Activity activity) {
        YJKeFuDialog dialog = new YJKeFuDialog(activity);
        dialog.setLoginCredentials(iPresenter.getLoginCredentials());
        dialog.setActionListener(getOwnerActionListener());
        dialog.show();
    }

    @Override
    public void showWxGzhDialog(Activity activity, String description, String qrcode) {
        MHGzhDialogFragment dialogFragment = new MHGzhDialogFragment();
        dialogFragment.setLoginCredentials(iPresenter.getLoginCredentials());
        dialogFragment.putArgs(description, qrcode, iPresenter.getGameId());
        dialogFragment.setActionListener(getOwnerActionListener());
        dialogFragment.show(activity);
    }

    @Override
    public void notifyFloatViewMenuChanged(int item, boolean visible, boolean tip) {
        getFloatView().setMenuVisible(item, visible);
        // Sets visibility before status. A tip of true maps to status 1 and false to 0, so (item,
        // true, false) shows the item with status 0.
        getFloatView().setMenuStatus(item, tip ? 1 : 0);
    }

    @Override
    public void updateFloatViewMenuStatus(int item, boolean tip) {
        getFloatView().setMenuStatus(item, tip ? 1 : 0);
    }

    @Override
    public boolean getFloatViewTipStatus() {
        // The tip status is the float view's red point, the same flag that updateFloatViewTip
        // sets.
        return getFloatView().isRedPoint();
    }

    @Override
    public void updateFloatViewTip(boolean tip) {
        getFloatView().setRedPoint(tip);
    }
}
