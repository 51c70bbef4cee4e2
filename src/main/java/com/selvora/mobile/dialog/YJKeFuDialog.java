/*
 * Shows customer service contact text with a copy button, plus the current account name. Callers
 * can also place and size the window, and set how much the screen behind it is dimmed. The layout
 * comes from the current theme.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvora.common.CommonUtils;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.ILoginCredentials;

/**
 * Customer service: how to reach it and the account to tell it.
 */
public class YJKeFuDialog extends YJBaseDialog {

    public YJKeFuDialog(Context context) {
        super(context);
        setContentView(loadLayout(YJState.get().getTheme().customerServiceLayout()));
        ((TextView) find("yj_tv_title")).setText("联系客服");
        // The contact text is loaded once and shared by the label and the copy button, so both
        // always show the same value.
        final String contact = loadString("yj_kefu_contact_text");
        ((TextView) find("yj_tv_kefu_contact")).setText(contact);
        onClick("yj_btn_kefu_copy", v -> {
            CommonUtils.copy2Clipboard(getContext(), "kefu", contact);
            ToastUtils.toastShow(getContext(), "复制成功");
        });
        // Unlike the login-flow dialogs, closing only dismisses, so whatever screen opened this
        // one stays underneath.
        onClick("yj_iv_close", v -> dismiss());
    }

    /**
     * A null credentials object or one not logged in shows the not-logged-in text instead of a
     * name.
     */
    public void setLoginCredentials(ILoginCredentials credentials) {
        ((TextView) find("yj_tv_kefu_account")).setText("当前账号："
                + (credentials != null && credentials.isLogged() ? credentials.getUname() : "未登录"));
    }

    /**
     * Sizes the window for portrait (p*) or landscape (l*): a size of 0 or less is a LayoutParams
     * constant, a larger one a fraction of the screen.
     */
    public Window getWindow(float pw, float ph, int px, int py, float lw, float lh, int lx, int ly) {
        // Orientation is read on each call, so calling again after a rotation applies the other
        // set of values.
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a width of 0.8 on a 1080-pixel-wide screen gives 864 pixels, while -1
        // passes through as MATCH_PARENT.
        params.width = size(landscape ? lw : pw, metrics.widthPixels);
        params.height = size(landscape ? lh : ph, metrics.heightPixels);
        // Offsets are used as given, in pixels, and are not scaled to the screen.
        params.x = landscape ? lx : px;
        params.y = landscape ? ly : py;
        window.setAttributes(params);
        return window;
    }

    private static int size(float value, int screen) {
        // A value of 0 becomes a width or height of 0; only values above 0 are taken as fractions
        // of the screen.
        return value <= 0 ? (int) value : (int) (value * screen);
    }

    public void setBackGroundAlpha(float alpha) {
        getWindow().setDimAmount(alpha);
    }
}
