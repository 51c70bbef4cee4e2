/*
 * Runs the demo MainActivity under Robolectric against the server from server() and checks the
 * floating button end to end. It covers showing and hiding with login and lifecycle, dragging and
 * docking, and the popup menu. It also covers the pages the menu opens, theme choice and the H5
 * inner window. Tests log in through DemoApp's login and then poll with waitFor and idle, because
 * the server answers and the UI updates arrive asynchronously. With the choreographer paused,
 * animations advance only when frames(millis) moves the main looper's clock. closeApp runs after
 * every test.
 */
package com.selvora.mobile.floatView;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selvora.common.ResLoader;
import com.selvora.game.demo.MainActivity;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.IUI;
import com.selvora.mobile.dialog.YJKeFuDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.mobile.fragment.YJBindingPhoneDialogFragment;
import com.selvora.mobile.fragment.YJChangePwdDialogFragment;
import com.selvora.mobile.fragment.YJFcmDialogFragment;
import com.selvora.mobile.fragment.YJHomeDialogFragment;
import com.selvora.mobile.widget.FlowRadioGroup;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.sdk.impl.YJSDKUIImpl;
import com.selvora.theme.ThemeController;
import com.selvora.sdk.RedpacketV2BindPhoneFragment;
import com.selvora.sdk.RedpacketV2ChangePwdFragment;
import com.selvora.sdk.RedpacketV2CustomerServiceDialog;
import com.selvora.sdk.RedpacketV2GzhFragment;
import com.selvora.sdk.RedpacketV2HomeFragment;
import com.selvora.sdk.RedpacketV2RealnameFragment;
import com.selvora.theme.RedpacketFloatView;
import com.standin.server.PlatformServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    @After
    public void close() {
        closeApp();
    }

    /**
     * Every test adds its account here before starting the activity, using the password loggedIn
     * expects.
     */
    private final PlatformServer server = server();

    /**
     * Frames only as the clock moves, so that the float view's endless animations end.
     */
    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Logs in with "pass123", then waits until the red-packet float view shows, which marks a
     * finished login.
     */
    private static MainActivity loggedIn(ActivityController<MainActivity> controller, String name) {
        login(controller.get(), name, "pass123");
        waitFor(() -> RedpacketFloatView.getInstance().isShowing());
        return controller.get();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and no meta state is set. The event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int drawable(String name) {
        // Resolves a drawable name to its id so icons can be compared as ints.
        return ResLoader.get(RuntimeEnvironment.getApplication()).drawable(name);
    }

    private static void frames(long millis) {
        // Moves the paused main looper's clock by millis, running tasks and frames that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A down and up at the same point with no move counts as a tap. 100 ms lets the popup appear
     * before the latest one is read from the application shadow.
     */
    private static PopupWindow openMenu(YJFloatView floatView) {
        touch(floatView.floatView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(floatView.floatView, MotionEvent.ACTION_UP, 5, 5);
        frames(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(type.getName()) != null);
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void floatViewFollowsLoginAndLifecycle() {
        server.addAccount("ball01", "pass123", null);
        ActivityController<MainActivity> controller = startMainController();
        MainActivity activity = loggedIn(controller, "ball01");
        RedpacketFloatView floatView = RedpacketFloatView.getInstance();
        assertSame(activity, floatView.getActivity());
        // After login the float layout is added to the activity's own window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(floatView.getFloatLayout()));
        assertEquals(View.VISIBLE, view(floatView.getFloatLayout(), "rb_redpacket").getVisibility());
        assertEquals(drawable("yj_float_icon_right"), floatView.getCurrentIcon());

        // Pausing the activity hides the float view and resuming shows it again.
        controller.pause();
        assertFalse(floatView.isShowing());
        controller.resume();
        assertTrue(floatView.isShowing());

        IUI ui = YJState.get().getTheme().getThemeUI();
        assertFalse(ui.getFloatViewTipStatus());
        ui.updateFloatViewTip(true);
        assertTrue(ui.getFloatViewTipStatus());
        // Menu 1001 hidden through the theme UI is no longer visible, and its status can be set to
        // 0.
        ui.notifyFloatViewMenuChanged(1001, false, true);
        assertFalse(floatView.getMenuVisible(1001));
        ui.updateFloatViewMenuStatus(1001, false);
        assertEquals(0, floatView.getMenuStatus(1001));

        // Logging out from the demo screen hides the float view.
        press(activity, "btn_logout");
        assertFalse(floatView.isShowing());
    }

    @Test
    public void dragDocksAndTapOpensTheMenu() {
        server.addAccount("ball02", "pass123", null);
        MainActivity activity = loggedIn(startMainController(), "ball02");
        RedpacketFloatView floatView = RedpacketFloatView.getInstance();
        // The guide animation shows until the first touch.
        View guide = view(floatView.getFloatLayout(), "hx_animation_guide");
        assertEquals(View.VISIBLE, guide.getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getFloatLayout().getLayoutParams();

        int startY = params.y;
        // A touch switches to the normal icon and hides the guide.
        touch(floatView.floatView, MotionEvent.ACTION_DOWN, 300, 200);
        assertEquals(drawable("yj_float_icon_normal"), floatView.getCurrentIcon());
        assertEquals(View.GONE, guide.getVisibility());
        // Moving from y 200 to 260 shifts the window by 60, so y follows the finger's offset.
        touch(floatView.floatView, MotionEvent.ACTION_MOVE, 40, 260);
        assertEquals(60, params.y - startY);
        // Releasing at x 40 docks the view at x 0 with the left-hand icon.
        touch(floatView.floatView, MotionEvent.ACTION_UP, 40, 260);
        assertEquals(0, params.x);
        assertEquals(drawable("yj_float_icon_left"), floatView.getCurrentIcon());
        assertNotNull("the promotion pulse runs while docked", floatView.floatView.getAnimation());

        PopupWindow menu = openMenu(floatView);
        assertTrue(menu.isShowing());
        // Opening the menu removes the docked pulse.
        assertNull("undocked while the menu shows", floatView.floatView.getAnimation());
        View content = menu.getContentView();
        View wallet = view(content, "yj_rbtn_float_wallet_left");
        assertEquals(View.VISIBLE, wallet.getVisibility());
        // The wallet button sits in column 4 of the menu grid, and the caption above it takes that
        // cell's width.
        FlowRadioGroup.GroupParams cell = ((FlowRadioGroup) view(content, "yj_rg_float_menu")).getMenuGroupParams().get(wallet);
        assertEquals(4, cell.column);
        assertEquals(cell.width, view(content, "hx_iv_wallet_jump_text").getLayoutParams().width);

        // Choosing customer service dismisses the menu, restores the docked icon and opens the
        // red-packet customer-service dialog.
        view(content, "yj_rbtn_float_kefu").performClick();
        assertFalse(menu.isShowing());
        assertEquals(drawable("yj_float_icon_left"), floatView.getCurrentIcon());
        assertTrue(shown(YJKeFuDialog.class) instanceof RedpacketV2CustomerServiceDialog);

        view(openMenu(floatView).getContentView(), "yj_rbtn_float_gzh").performClick();
        RedpacketV2GzhFragment gzh = fragment(activity, RedpacketV2GzhFragment.class);
        assertEquals("关注官方公众号，领取新手礼包", text(gzh.getView(), "yj_tv_gzh_desc"));
        ImageView qrcode = view(gzh.getView(), "yj_iv_gzh_qrcode");
        // Waits until the QR code has been fetched and set as a bitmap of the expected width.
        waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qrcode.getDrawable()).getBitmap().getWidth() == 21);

        view(openMenu(floatView).getContentView(), "yj_rbtn_float_wallet_left").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The wallet entry starts an activity with a yjsdk URI, not an in-app page.
        assertEquals("yjsdk://show/wallet/index.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void userCentre() {
        server.addAccount("home01", "pass123", null);
        MainActivity activity = loggedIn(startMainController(), "home01");
        view(openMenu(RedpacketFloatView.getInstance()).getContentView(), "yj_rbtn_float_home").performClick();
        RedpacketV2HomeFragment home = fragment(activity, RedpacketV2HomeFragment.class);
        View page = home.getView();
        assertEquals("个人中心", text(page, "yj_tv_title"));
        assertEquals("home01", text(page, "yj_tv_home_name"));
        assertEquals("手机：未绑定", text(page, "yj_tv_home_phone"));
        // Asking for the user centre again must not add a second home fragment.
        YJState.get().getTheme().getThemeUI().showHomeDialog(activity);
        idle();
        assertEquals("one user centre", 1, activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RedpacketV2HomeFragment).count());

        view(page, "yj_btn_home_bind_phone").performClick();
        RedpacketV2BindPhoneFragment bind = fragment(activity, RedpacketV2BindPhoneFragment.class);
        ((android.widget.EditText) view(bind.getView(), "yj_et_bind_phone")).setText("13900000001");
        view(bind.getView(), "yj_btn_bind_code").performClick();
        // The code is read from the server once it has been sent, as the user would from an SMS.
        waitFor(() -> server.codeOf("13900000001") != null);
        ((android.widget.EditText) view(bind.getView(), "yj_et_bind_code")).setText(server.codeOf("13900000001"));
        view(bind.getView(), "yj_btn_bind_submit").performClick();
        waitFor(() -> "绑定成功".equals(toast()));
        // A successful bind updates the phone line and hides the bind button on the open home
        // page.
        assertEquals("手机：已绑定", text(page, "yj_tv_home_phone"));
        assertEquals(View.GONE, view(page, "yj_btn_home_bind_phone").getVisibility());

        view(page, "yj_btn_home_realname").performClick();
        RedpacketV2RealnameFragment realName = fragment(activity, RedpacketV2RealnameFragment.class);
        ((android.widget.EditText) view(realName.getView(), "yj_et_fcm_name")).setText("张三");
        ((android.widget.EditText) view(realName.getView(), "yj_et_fcm_idcard")).setText("1101011990");
        view(realName.getView(), "yj_btn_fcm_submit").performClick();
        // A 10-digit id number is rejected locally with a toast; the 18-digit one below is
        // accepted.
        assertEquals("请输入18位身份证号码", toast());
        ((android.widget.EditText) view(realName.getView(), "yj_et_fcm_idcard")).setText("110101199001011234");
        view(realName.getView(), "yj_btn_fcm_submit").performClick();
        waitFor(() -> "实名认证成功".equals(toast()));
        assertEquals("实名：已认证", text(page, "yj_tv_home_realname"));

        view(page, "yj_btn_home_change_pwd").performClick();
        View change = fragment(activity, RedpacketV2ChangePwdFragment.class).getView();
        ((android.widget.EditText) view(change, "yj_et_old_pwd")).setText("pass123");
        ((android.widget.EditText) view(change, "yj_et_new_pwd")).setText("newpass9");
        ((android.widget.EditText) view(change, "yj_et_new_pwd_confirm")).setText("newpass9");
        view(change, "yj_btn_change_pwd_submit").performClick();
        waitFor(() -> "密码修改成功".equals(toast()));

        // Switching account logs out and shows the login dialog. Logging back in with "newpass9"
        // proves the password change took effect.
        view(page, "yj_btn_home_switch").performClick();
        idle();
        assertEquals("未登录", text(activity.getWindow().getDecorView(), "tv_username"));
        YJLoginDialog dialog = shown(YJLoginDialog.class);
        type(dialog, "yj_et_login_account", "home01");
        type(dialog, "yj_et_login_password", "newpass9");
        click(dialog, "yj_btn_login");
        waitFor(() -> "home01".equals(text(activity.getWindow().getDecorView(), "tv_username")));
    }

    @Test
    public void customerService() {
        server.addAccount("kefu01", "pass123", null);
        MainActivity activity = startMain();
        YJState.get().getTheme().getThemeUI().showCustomerServiceDialog(activity);
        YJKeFuDialog dialog = shown(YJKeFuDialog.class);
        // While logged out the plain customer-service dialog is used, and copying puts the contact
        // text on the clipboard.
        assertFalse("logged out: the base dialog", dialog instanceof RedpacketV2CustomerServiceDialog);
        assertEquals("当前账号：未登录", text(dialog.getWindow().getDecorView(), "yj_tv_kefu_account"));
        click(dialog, "yj_btn_kefu_copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("客服QQ"));
        assertEquals("复制成功", toast());

        // A second activity is started and logged in; the dialog is then shown on the first
        // activity again.
        loggedIn(startMainController(), "kefu01");
        YJState.get().getTheme().getThemeUI().showCustomerServiceDialog(activity);
        dialog = shown(YJKeFuDialog.class);
        assertTrue(dialog instanceof RedpacketV2CustomerServiceDialog);
        assertEquals("当前账号：kefu01", text(dialog.getWindow().getDecorView(), "yj_tv_kefu_account"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The logged-in dialog fills the width, wraps its height and dims the background by 0.1.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(0.1f, params.dimAmount, 0.001f);
        // This call resizes the window; with these arguments the width becomes half the screen
        // width.
        dialog.getWindow(0.5f, 0.5f, 0, 0, 0.8f, -2f, 0, 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, dialog.getWindow().getAttributes().width);
    }

    /**
     * Overrides only the progress icon and home layout, so the assertions can tell its choices
     * from those of the themed controller and the base.
     */
    public static class ParentTheme extends ThemeController {
        public ParentTheme(Context context, IPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public int getProgressIcon() {
            return 7;
        }

        @Override
        public String homeLayout() {
            return "parent_home";
        }
    }

    @Test
    public void themeChoices() {
        server.addAccount("theme01", "pass123", null);
        // Set before the activity starts, so the theme built at startup picks up this parent.
        YJState.get().getConfig().getMetaData().putString("YJSDK_PARENT_THEME", ParentTheme.class.getName());
        ActivityController<MainActivity> controller = startMainController();
        ThemeController theme = YJState.get().getTheme();
        // A plain ThemeController on the same presenter serves as the baseline.
        ThemeController base = new ThemeController(controller.get(), theme.getPresenter());
        int width = controller.get().getResources().getDisplayMetrics().widthPixels;
        assertEquals("default", base.getThemeName());
        assertEquals("yj_view_floatview_menu", base.floatViewMenu(base.getFloatViewMenuMode()));
        // Before login the menu layout and customer-service layout come from the theme itself. The
        // parent supplies the progress icon and home layout, and the other layouts match the base.
        assertEquals("df_view_redpacket_floatview_menu", theme.floatViewMenu(theme.getFloatViewMenuMode()));
        assertEquals(7, theme.getProgressIcon());
        assertEquals(base.loginLayout(), theme.loginLayout());
        assertEquals("parent_home", theme.homeLayout());
        assertEquals("df_view_redpacket_service", theme.customerServiceLayout());
        assertEquals(base.changePwdLayout(), theme.changePwdLayout());
        // Mode 11 gets a full-width, wrap-height window, while 14 keeps the base size until login.
        assertArrayEquals(new int[]{width, -2}, theme.getFloatViewWindowSize(11));
        assertArrayEquals(base.getFloatViewWindowSize(14), theme.getFloatViewWindowSize(14));

        loggedIn(controller, "theme01");
        // After login the v2 layouts replace the parent's home layout and the others, and mode 14
        // becomes full width too.
        assertEquals("df_view_redpacket_home_v2", theme.homeLayout());
        assertEquals("df_view_redpacket_change_pwd_v2", theme.changePwdLayout());
        assertEquals("df_view_redpacket_service_v2", theme.customerServiceLayout());
        assertArrayEquals(new int[]{width, -2}, theme.getFloatViewWindowSize(14));
    }

    @Test
    public void baseThemeMenuWithThePromotion() {
        server.addAccount("theme02", "pass123", null);
        // Without YJSDK_THEME the base YJFloatView is used instead of the red-packet one.
        YJState.get().getConfig().getMetaData().remove("YJSDK_THEME");
        login(startMain(), "theme02", "pass123");
        waitFor(() -> YJFloatView.getInstance().isShowing());
        PopupWindow menu = openMenu(YJFloatView.getInstance());
        assertEquals(View.VISIBLE, view(menu.getContentView(), "yj_rbtn_float_wallet_left").getVisibility());

        View caption = view(menu.getContentView(), "hx_iv_wallet_jump_text");
        while (caption.getAnimation() != null) frames(100);
        menu.dismiss();
        caption = view(openMenu(YJFloatView.getInstance()).getContentView(), "hx_iv_wallet_jump_text");
        long opened = SystemClock.uptimeMillis();
        Set<Long> jumps = new HashSet<>();
        // Over 55 steps of 100 ms, 5.5 s in all, each new start time after reopening is collected.
        // Exactly one distinct start is expected.
        for (int i = 0; i < 55; i++) {
            frames(100);
            Animation jump = caption.getAnimation();
            if (jump != null && jump.getStartTime() > opened) jumps.add(jump.getStartTime());
        }
        assertEquals("reopened with a jump pending, the caption still jumps once a round", 1, jumps.size());
    }

    /**
     * The inner window's first child fragment is the page on display.
     */
    private static Fragment page(Fragment window) {
        return window.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void innerViewOfAnH5Game() {
        server.addAccount("inner01", "pass123", null);
        MainActivity activity = loggedIn(startMainController(), "inner01");
        // View type 2 makes the pages open as child pages of one inner window instead of separate
        // dialogs.
        YJState.get().setGameViewType(2);
        // A new YJSDKUIImpl is used with the theme's presenter, bypassing the theme's own UI.
        YJSDKUIImpl ui = new YJSDKUIImpl(YJState.get().getTheme().getPresenter());
        YJInnerViewOperator inner = YJInnerViewOperator.getInstance();
        ui.showHomeDialog(activity);
        idle();
        assertTrue(inner.isShowing());
        Fragment window = activity.getFragmentManager().findFragmentByTag(YJInnerViewOperator.InnerWindow.class.getName());
        assertTrue(page(window) instanceof YJHomeDialogFragment);
        // Real name replaces the home page, and back returns to it.
        ui.showRealNameFragment(activity, -1, true, false, null, null);
        idle();
        assertTrue(page(window) instanceof YJFcmDialogFragment);
        inner.back();
        idle();
        assertTrue(page(window) instanceof YJHomeDialogFragment);
        ui.showBindPhoneFragment(activity, null, null);
        idle();
        assertTrue(page(window) instanceof YJBindingPhoneDialogFragment);
        ui.showModifyPasswordFragment(activity, null);
        idle();
        ((YJChangePwdDialogFragment) page(window)).close();
        idle();
        assertTrue("back to the index page", page(window) instanceof YJHomeDialogFragment);
        // Back from the home page closes the inner view entirely.
        inner.back();
        idle();
        assertFalse(inner.isShowing());
    }
}
