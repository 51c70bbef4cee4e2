/*
 * Customer-service dialog for red-packet V2 whose only change from the base dialog is the
 * df_rp_dialog_anim window animation.
 */
package com.selvora.sdk;

import android.content.Context;

import com.selvora.mobile.dialog.YJKeFuDialog;

/**
 * 客服中心
 */
public class RedpacketV2CustomerServiceDialog extends YJKeFuDialog {
    public RedpacketV2CustomerServiceDialog(Context context) {
        super(context);
    }

    @Override
    protected int getWindowAnimationsId() {
        return loadStyle("df_rp_dialog_anim");
    }
}
