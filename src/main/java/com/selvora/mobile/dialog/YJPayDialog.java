/*
 * Presents an order and the payment channels for it, then starts the chosen payment. Built-in
 * channels are added unless the order hides them, followed by every extension with a nonzero
 * payment type. Each option's tag holds either a String channel key or an Integer extension type,
 * and pay uses the tag type to choose the path. Closing cancels the payment through the handler.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.SDKOrderParams;
import com.selvora.game.sdk.base.IExtensionComponent;
import com.selvora.game.sdk.plugin.PluginEventHandler;
import com.standin.pay.PayChannel;

/**
 * The cashier: the order, the channels the server leaves shown and the extensions' payments.
 */
public class YJPayDialog extends YJBaseDialog {
    private final SDKOrderParams params;
    private final PluginEventHandler handler;
    private final RadioGroup channels;

    public YJPayDialog(Activity activity, SDKOrderParams params, PluginEventHandler handler) {
        super(activity);
        this.params = params;
        this.handler = handler;
        setContentView(loadLayout("yj_dialog_pay"));
        ((TextView) find("yj_tv_title")).setText("收银台");
        setCancelable(false);
        ((TextView) find("yj_tv_pay_product")).setText(params.getProductName());
        ((TextView) find("yj_tv_pay_amount")).setText("¥" + params.getPaidAmount());
        channels = find("yj_rg_pay_channels");
        // Built-ins get a String tag and no icon, so pay sends them to PayChannel.
        if (!params.isHideAlipay()) addChannel("支付宝", "alipay", 0);
        if (!params.isHideWx()) addChannel("微信", "wx", 0);
        if (!params.isHideUpmp()) addChannel("银联", "upmp", 0);
        for (IExtensionComponent extension : handler.getExtensions()) {
            // Extensions with payment type 0 are left out, so 0 cannot be an extension's tag.
            if (extension.getPaymentType() != 0) {
                addChannel(extension.getPaymentDesc(), extension.getPaymentType(),
                        ResLoader.get(activity).drawable(extension.getPaymentIcon()));
            }
        }
        onClick("yj_btn_pay", v -> pay());
        onClick("yj_iv_close", v -> {
            dismiss();
            handler.onPayCancel();
        });
    }

    private void addChannel(String name, Object tag, int icon) {
        RadioButton button = new RadioButton(getContext());
        // A generated id is needed because RadioGroup.check and getCheckedRadioButtonId work by
        // id.
        button.setId(View.generateViewId());
        button.setText(name);
        button.setTag(tag);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        channels.addView(button);
        // The first option added starts checked, so the user can pay without picking; with no
        // options at all nothing is checked.
        if (channels.getChildCount() == 1) channels.check(button.getId());
    }

    /**
     * A channel pays through its app; an extension's payment is charged by the server.
     */
    private void pay() {
        // When nothing is checked the id is -1, no view is found, and a prompt is shown instead of
        // paying.
        View checked = findViewById(channels.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtils.toastShow(getContext(), "请选择支付方式");
            return;
        }
        // The dialog closes before paying on either path, so results are reported through the
        // handler, not shown here.
        dismiss();
        // An Integer tag marks an extension payment: the handler charges it by type and order id.
        if (checked.getTag() instanceof Integer) {
            handler.balancePay(this, (Integer) checked.getTag(), params.getOrderID());
        } else {
            // A String tag names a built-in channel; its callback passes the paid flag to
            // onPayResult with a code of 0.
            PayChannel.pay(activity, (String) checked.getTag(), params.getOrderID(), params.getPaidAmount(),
                    paid -> handler.onPayResult(this, 0, paid, null));
        }
    }
}
