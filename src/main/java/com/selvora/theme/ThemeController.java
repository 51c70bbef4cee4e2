/*
 * Supplies the default theme: the UI implementation, the float view, window sizes, and the
 * resource names of layouts and drawables. The presenter given at construction is the one the
 * created UI is built with.
 */
package com.selvora.theme;

import android.content.Context;
import android.view.ViewGroup;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.base.IUI;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.sdk.impl.YJSDKUIImpl;

/**
 * The default theme: its UI, float view, window sizes and layout names.
 */
public class ThemeController {
    protected Context context;
    protected IPresenter iPresenter;
    protected ThemeController parentTheme;
    private IUI ui;

    public ThemeController(Context context, IPresenter presenter) {
        this.context = context;
        this.iPresenter = presenter;
    }

    public void setParentTheme(ThemeController parentTheme) {
        this.parentTheme = parentTheme;
    }

    public IPresenter getPresenter() {
        return iPresenter;
    }

    public String getThemeName() {
        return "default";
    }

    public IUI getThemeUI() {
        // Created on the first call and then reused, so every caller shares one YJSDKUIImpl built
        // with this theme's presenter.
        if (ui == null) ui = new YJSDKUIImpl(iPresenter);
        return ui;
    }

    public YJFloatView getFloatView() {
        return YJFloatView.getInstance();
    }

    public int getFloatViewMenuMode() {
        return 100;
    }

    /**
     * Width and height of a window; negative values are LayoutParams constants.
     */
    public int[] getFloatViewWindowSize() {
        return windowSize();
    }

    /**
     * The default size, whatever a theme makes of the one above.
     */
    public int[] getFloatViewWindowSize(int pageParent) {
        return windowSize();
    }

    private int[] windowSize() {
        // A new array on each call, so a caller may change it. At density 3 the width is 1080 px,
        // and the height is WRAP_CONTENT.
        return new int[]{(int) (360 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT};
    }

    public int getProgressIcon() {
        // The drawable ids are looked up by resource name through ResLoader at call time.
        return ResLoader.get(context).drawable("yj_icon_progress");
    }

    public int getProgressBackground() {
        return ResLoader.get(context).drawable("yj_bg_progress");
    }

    public int getProgressTextColor() {
        // This is a color resource id, not a color value, so it must be resolved before use.
        return android.R.color.white;
    }

    public String floatViewMenu(int viewMode) {
        // These return layout names, not ids; callers must look them up by name.
        return "yj_view_floatview_menu";
    }

    public String loginLayout() {
        return "yj_dialog_login";
    }

    public String customerServiceLayout() {
        return "yj_dialog_kefu";
    }

    public String homeLayout() {
        return "yj_fragment_home";
    }

    public String gzhLayout() {
        return "yj_fragment_gzh";
    }

    public String changePwdLayout() {
        return "yj_fragment_change_pwd";
    }

    public String realNameLayout() {
        return "yj_fragment_fcm";
    }

    public String bindPhoneLayout() {
        return "yj_fragment_bind_phone";
    }
}
