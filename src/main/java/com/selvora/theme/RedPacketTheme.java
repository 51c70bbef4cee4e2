/*
 * Red-packet theme that chooses layouts, float-view settings and progress styling according to the
 * reward version read from app metadata. The constructor reads that version and wraps it in a
 * RedpacketSdkUI. Later layout and float-view calls ask that UI whether the version is V2. V2
 * layouts are used only while a user is logged in. Progress styling, the login layout and the home
 * layout are taken from parentTheme when one is set.
 */
package com.selvora.theme;

import android.content.Context;
import android.view.ViewGroup;

import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.base.IUI;
import com.selvora.mobile.utils.ScreenUtils;
import com.selvora.sdk.PromotionConstants;
import com.selvora.sdk.RedpacketSdkUI;

public class RedPacketTheme extends ThemeController {

  private RedpacketSdkUI ui;
  private String rewardVersion;

  public RedPacketTheme(Context context, IPresenter presenter) {
    super(context, presenter);
    // If the metadata read throws, rewardVersion stays null and RedpacketSdkUI is still built with
    // null.
    try {
      rewardVersion =
          presenter.getMetaData().getString(PromotionConstants.METADATA_NAME_REWARD_VERSION);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ui = new RedpacketSdkUI(presenter, rewardVersion);
  }

  @Override public String getThemeName() {
    return "RP";
  }

  @Override public IUI getThemeUI() {
    return ui;
  }

  @Override public RedpacketFloatView getFloatView() {
    // The float view is a shared singleton. This call sets the red-packet flag to true only for V2
    // and never sets it back to false, so the flag keeps the value of the first V2 call.
    RedpacketFloatView floatView = RedpacketFloatView.getInstance();
    if (ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      floatView.setShowRedpacketView(true);
    }
    return floatView;
  }

  @Override public int getFloatViewMenuMode() {
    return 101;
  }

  @Override public int[] getFloatViewWindowSize() {

    // For v2 the window spans the full screen width, and the height wraps its content.
    if (ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      int width = ScreenUtils.getScreenWidth(context);
      return new int[] { width, ViewGroup.LayoutParams.WRAP_CONTENT };
    }
    return super.getFloatViewWindowSize();
  }

  @Override public int[] getFloatViewWindowSize(int pageParent) {
    // Pages 11, 31, 13 and 12 always use this theme's window size, and page 14 uses it only while
    // logged in. So page 14 while logged out, or any other page number, falls through to the
    // parent controller.
    if (pageParent == 11
        || pageParent == 31
        || pageParent == 13
        || pageParent == 12) {
      return getFloatViewWindowSize();
    } else if (pageParent == 14
        && iPresenter.isLogged()) {
      return getFloatViewWindowSize();
    }
    return super.getFloatViewWindowSize(pageParent);
  }

  @Override public int getProgressIcon() {
    if (parentTheme != null) {
      return parentTheme.getProgressIcon();
    }
    return super.getProgressIcon();
  }

  @Override public int getProgressBackground() {
    if (parentTheme != null) {
      return parentTheme.getProgressBackground();
    }
    return super.getProgressBackground();
  }

  @Override public int getProgressTextColor() {
    if (parentTheme != null) {
      return parentTheme.getProgressTextColor();
    }
    return super.getProgressTextColor();
  }

  @Override public String floatViewMenu(int viewMode) {
    // getFloatViewMenuMode() returns 101 in this class, so the red-packet menu is returned
    // whatever viewMode is passed. The super call is reached only if a subclass changes the menu
    // mode.
    if (getFloatViewMenuMode() == 101) {
      return "df_view_redpacket_floatview_menu";
    }
    return super.floatViewMenu(viewMode);
  }

  @Override public String loginLayout() {
    if (parentTheme != null) {
      return parentTheme.loginLayout();
    }
    return super.loginLayout();
  }

  @Override public String customerServiceLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_service_v2";
    }
    // Unlike homeLayout, this fallback is a fixed red-packet layout rather than one taken from
    // parentTheme or super.
    return "df_view_redpacket_service";
  }

  @Override public String homeLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_home_v2";
    }
    // The V2 check is made before the parentTheme check, so a V2 logged-in session gets the
    // red-packet home even when a parent theme is set.
    if (parentTheme != null) {
      return parentTheme.homeLayout();
    }
    return super.homeLayout();
  }

  @Override public String gzhLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_gzh_v2";
    }
    return "df_view_redpacket_gzh";
  }

  @Override public String changePwdLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_change_pwd_v2";
    }
    return super.changePwdLayout();
  }

  @Override public String realNameLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_fcm_v2";
    }
    return super.realNameLayout();
  }

  @Override public String bindPhoneLayout() {
    // 检查快捷红包面板逻辑，如果开启，则用新的布局
    if (iPresenter.isLogged() && ui.checkVersion(RedpacketSdkUI.REWARD_VERSION_V2)) {
      return "df_view_redpacket_bind_phone_v2";
    }
    return super.bindPhoneLayout();
  }
}
