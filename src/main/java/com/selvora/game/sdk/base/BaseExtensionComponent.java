/*
 * Gives an extension working defaults for every IExtensionComponent method, so a subclass
 * overrides only the hooks it needs. init stores the presenter, connector, UI and listener and
 * then calls afterInit. The helpers getActivity and sendAction rely on that stored state.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.selvora.common.Log;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.model.BaseResultBean;

/**
 * Defaults of an extension: every hook lets the flow go on unchanged.
 */
public abstract class BaseExtensionComponent implements IExtensionComponent {
    protected IPresenter iPresenter;
    protected IConnector iConnector;
    protected IUI ui;
    protected IActionListener actionListener;

    @Override
    public void init(IPresenter presenter, IConnector connector, IUI ui, IActionListener listener) {
        this.iPresenter = presenter;
        this.iConnector = connector;
        this.ui = ui;
        this.actionListener = listener;
        // Runs last, so a subclass that overrides afterInit can already use all four fields.
        afterInit();
    }

    protected void afterInit() {
    }

    @Override
    public void setUI(IUI ui) {
        this.ui = ui;
    }

    @Override
    public void onLoginFinished(boolean success, OnExecuteCallback callback) {
        // Calls the callback at once on the calling thread, so the callback must not be null.
        callback.onExecute();
    }

    @Override
    public void beforePay(Activity activity, SDKOrderParams params, OnExecuteCallback callback) {
        callback.onExecute();
    }

    @Override
    public IExtensionMenuView getFloatWinMenuView() {
        // Returns null, so the base adds nothing to the float menu.
        return null;
    }

    @Override
    public void submitUserData(Activity activity, YJUserExtraData extraData) {
    }

    @Override
    public boolean onPayResult(IActionContainer container, int paymentType, boolean success, BaseResultBean data) {
        return false;
    }

    /**
     * 0: no payment item of this extension in the cashier.
     */
    @Override
    public int getPaymentType() {
        return 0;
    }

    @Override
    public String getPaymentDesc() {
        return null;
    }

    @Override
    public String getPaymentIcon() {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void handleExtensionAction(int action, IActionContainer container, Bundle args) {
        Log.d("unhandled action: " + action);
    }

    protected Activity getActivity(IActionContainer container) {
        // With no container, falls back to the main activity kept in YJState, which is null if it
        // was never set.
        return container == null ? YJState.get().getMainActivity() : container.getActivity();
    }

    protected void sendAction(int action, IActionContainer container, Bundle args) {
        // Needs init to have run first; before that, actionListener is null and this call throws.
        actionListener.handleAction(action, container, args);
    }
}
