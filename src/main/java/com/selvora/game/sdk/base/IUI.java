/*
 * Lists what the core and extensions show: toasts, dialogs, progress, the home, customer service
 * and WX GZH screens, and float view menu and tip state. BaseUI gives a body for every method.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * What the core and the extensions show.
 */
public interface IUI {
    void showToast(Activity activity, String msg);

    void showDefaultDialog(Activity activity, String title, String content, DialogInterface.OnClickListener okListener);

    void showProgress(Activity activity, String msg);

    void dismissProgress();

    void showHomeDialog(Activity activity);

    void showCustomerServiceDialog(Activity activity);

    void showWxGzhDialog(Activity activity, String description, String qrcode);

    void notifyFloatViewMenuChanged(int item, boolean visible, boolean tip);

    void updateFloatViewMenuStatus(int item, boolean tip);

    boolean getFloatViewTipStatus();

    void updateFloatViewTip(boolean tip);
}
