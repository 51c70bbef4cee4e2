/*
 * Lets an extension join the SDK's flow. It is set up once with presenter, connector, UI and
 * listener, then hooked into login end, payment start and result, user data reports, the float
 * menu, the cashier's payment item and extension actions.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.model.BaseResultBean;

/**
 * An SDK extension, named in the meta-data YJSDK_EXTENSIONS.
 */
public interface IExtensionComponent {

    /**
     * A continuation: a hook lets the flow go on by calling onExecute.
     */
    interface OnExecuteCallback {
        void onExecute();
    }

    void init(IPresenter presenter, IConnector connector, IUI ui, IActionListener listener);

    void setUI(IUI ui);

    void onLoginFinished(boolean success, OnExecuteCallback callback);

    void beforePay(Activity activity, SDKOrderParams params, OnExecuteCallback callback);

    IExtensionMenuView getFloatWinMenuView();

    void submitUserData(Activity activity, YJUserExtraData extraData);

    boolean onPayResult(IActionContainer container, int paymentType, boolean success, BaseResultBean data);

    int getPaymentType();

    String getPaymentDesc();

    String getPaymentIcon();

    void clear();

    void handleExtensionAction(int action, IActionContainer container, Bundle args);
}
