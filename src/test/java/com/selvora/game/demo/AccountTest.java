/*
 * Runs the demo MainActivity under Robolectric against a PlatformServer and walks through the
 * account dialogs: password login, automatic login, registration, phone login, password recovery
 * and exit. Each test seeds the server with accounts, then presses the activity's buttons and
 * fills dialog fields through the statically imported DemoApp helpers. It checks toasts, which
 * dialogs are showing and the tv_username label. closeApp runs after every test.
 */
package com.selvora.game.demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.selvora.mobile.dialog.YJAccountShowDialog;
import com.selvora.mobile.dialog.YJBoundAccountDialog;
import com.selvora.mobile.dialog.YJFindPasswordDialog;
import com.selvora.mobile.dialog.YJForgetPwdDialog;
import com.selvora.mobile.dialog.YJLoginByPhoneDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJRegisterByAccountDialog;
import com.selvora.mobile.dialog.YJRegisterByPhoneDialog;
import com.selvora.mobile.dialog.YJSetPwdDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.YJRegisterAgreementDialogFragment;
import com.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void close() {
        closeApp();
    }

    /**
     * A field initializer, so JUnit's new instance for each test calls server() again.
     */
    private final PlatformServer server = server();

    private static void waitForName(MainActivity activity, String name) {
        // Waits until the main screen's tv_username label shows exactly this name.
        waitFor(() -> name.equals(text(activity.getWindow().getDecorView(), "tv_username")));
    }

    /**
     * The login dialog of a switched-off account.
     */
    private static YJLoginDialog loginDialog(MainActivity activity) {
        // btn_switch leads to a login dialog. The first test shows that the label then reads 未登录
        // and auto login is unchecked.
        press(activity, "btn_switch");
        return shown(YJLoginDialog.class);
    }

    private void sendCode(Dialog dialog, String phoneField, String codeButton, String codeField, String phone) {
        type(dialog, phoneField, phone);
        click(dialog, codeButton);
        // The code exists only after the button click reaches the server, so this waits before
        // reading the code back and typing it.
        waitFor(() -> server.codeOf(phone) != null);
        type(dialog, codeField, server.codeOf(phone));
    }

    @Test
    public void loginWithAccountAndPassword() {
        server.addAccount("player01", "pass123", null);
        MainActivity activity = startMain();
        press(activity, "btn_login");
        YJLoginDialog dialog = shown(YJLoginDialog.class);
        click(dialog, "yj_btn_login");
        // An empty account field is rejected with a toast.
        assertEquals("请输入账号", toast());

        type(dialog, "yj_et_login_account", "player01");
        type(dialog, "yj_et_login_password", "wrong");
        click(dialog, "yj_btn_login");
        // A wrong password leaves the dialog open and the login button enabled for another try.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        assertTrue(view(dialog, "yj_btn_login").isEnabled());

        type(dialog, "yj_et_login_password", "pass123");
        click(dialog, "yj_btn_login");
        waitForName(activity, "player01");
        assertFalse(dialog.isShowing());

        dialog = loginDialog(activity);
        assertEquals("未登录", text(activity.getWindow().getDecorView(), "tv_username"));
        assertFalse("switching turns auto login off", ((CheckBox) view(dialog, "yj_cb_login_auto")).isChecked());
        click(dialog, "yj_iv_close");
        // Closing the dialog without logging in ends with the failure toast.
        assertEquals("登录失败，请重试！", toast());
    }

    @Test
    public void autoLoginWithTheSavedAccount() {
        server.addAccount("player02", "pass123", null);
        MainActivity activity = startMain();
        press(activity, "btn_login");
        YJLoginDialog dialog = shown(YJLoginDialog.class);
        type(dialog, "yj_et_login_account", "player02");
        type(dialog, "yj_et_login_password", "pass123");
        click(dialog, "yj_btn_login");
        waitForName(activity, "player02");
        press(activity, "btn_logout");
        assertEquals("未登录", text(activity.getWindow().getDecorView(), "tv_username"));

        // After a logout, login shows a welcome dialog greeting the saved account in place of the
        // login dialog.
        press(activity, "btn_login");
        YJWelcomeDialog welcome = shown(YJWelcomeDialog.class);
        assertEquals("player02，欢迎回来", text(welcome.getWindow().getDecorView(), "yj_tv_welcome_name"));
        // Advancing the main looper three seconds brings the saved name back without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForName(activity, "player02");

        press(activity, "btn_logout");
        press(activity, "btn_login");
        welcome = shown(YJWelcomeDialog.class);
        // The switch link opens the login dialog filled with the saved account.
        click(welcome, "yj_tv_welcome_switch");
        dialog = shown(YJLoginDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals("player02", text(dialog.getWindow().getDecorView(), "yj_et_login_account"));
        type(dialog, "yj_et_login_account", "");
        // With the field cleared, the more button lists exactly one saved account, and picking it
        // refills the field.
        click(dialog, "yj_iv_login_more");
        ListPopupWindow accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertEquals(1, accounts.getListView().getAdapter().getCount());
        accounts.performItemClick(0);
        assertEquals("player02", text(dialog.getWindow().getDecorView(), "yj_et_login_account"));
        // Three more seconds still leave the label at 未登录, so after choosing switch no automatic
        // login happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("未登录", text(activity.getWindow().getDecorView(), "tv_username"));
    }

    @Test
    public void registerAnAccount() {
        MainActivity activity = startMain();
        YJLoginDialog login = loginDialog(activity);
        click(login, "yj_tv_login_register");
        YJLoginByPhoneDialog phone = shown(YJLoginByPhoneDialog.class);
        click(phone, "yj_tv_register_link1");
        YJRegisterByAccountDialog register = shown(YJRegisterByAccountDialog.class);
        // Opening account registration closes the phone dialog.
        assertFalse(phone.isShowing());

        click(register, "yj_tv_register_agreement");
        // Idling runs the pending fragment transaction, so the agreement dialog can be found by
        // its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(YJRegisterAgreementDialogFragment.class.getName()));
        type(register, "yj_et_register_name", "newbie01");
        type(register, "yj_et_register_password", "pass123");
        click(register, "yj_btn_register_submit");
        // Submitting is refused until the agreement box is checked.
        assertEquals("请先同意用户协议", toast());
        ((CheckBox) view(register, "yj_cb_register_agree")).setChecked(true);
        click(register, "yj_btn_register_submit");
        // Registration ends in an account dialog showing the new name, and confirming it logs that
        // account in.
        waitFor(() -> shown(YJAccountShowDialog.class) != null);
        YJAccountShowDialog account = shown(YJAccountShowDialog.class);
        assertEquals("账号：newbie01", text(account.getWindow().getDecorView(), "yj_tv_account_name"));
        assertFalse(register.isShowing());
        click(account, "yj_btn_account_ok");
        waitForName(activity, "newbie01");
    }

    @Test
    public void phoneLoginAndRegistration() {
        // Phone cases: one number with a single account, one shared by two accounts, and later
        // numbers with none.
        server.addAccount("single01", "pass123", "13800000001");
        server.addAccount("multi01", "pass123", "13800000003");
        server.addAccount("multi02", "pass123", "13800000003");
        MainActivity activity = startMain();

        click(loginDialog(activity), "yj_tv_login_register");
        YJLoginByPhoneDialog dialog = shown(YJLoginByPhoneDialog.class);
        click(dialog, "yj_btn_register_code");
        // Asking for a code with an empty phone field fails the format check.
        assertEquals("手机号码格式错误", toast());
        sendCode(dialog, "yj_et_register_phone", "yj_btn_register_code", "yj_et_register_code", "13800000001");
        // After a code is sent, the code button stays disabled while it counts down.
        assertFalse("counting down", view(dialog, "yj_btn_register_code").isEnabled());
        // A number with a single account logs straight into it.
        click(dialog, "yj_btn_register_submit");
        waitForName(activity, "single01");
        assertFalse(dialog.isShowing());

        click(loginDialog(activity), "yj_tv_login_register");
        dialog = shown(YJLoginByPhoneDialog.class);
        sendCode(dialog, "yj_et_register_phone", "yj_btn_register_code", "yj_et_register_code", "13800000003");
        click(dialog, "yj_btn_register_submit");
        // A shared number shows one row per bound account, and clicking the second row logs in
        // multi02.
        waitFor(() -> shown(YJBoundAccountDialog.class) != null
                && ((LinearLayout) view(shown(YJBoundAccountDialog.class), "yj_ll_bound_accounts")).getChildCount() == 2);
        LinearLayout rows = view(shown(YJBoundAccountDialog.class), "yj_ll_bound_accounts");
        rows.getChildAt(1).performClick();
        waitForName(activity, "multi02");

        click(loginDialog(activity), "yj_tv_login_register");
        dialog = shown(YJLoginByPhoneDialog.class);
        sendCode(dialog, "yj_et_register_phone", "yj_btn_register_code", "yj_et_register_code", "13800000002");
        click(dialog, "yj_btn_register_submit");
        // An unknown number asks for a password. Mismatched entries are refused, and a matching
        // pair logs in under the phone number itself.
        waitFor(() -> shown(YJSetPwdDialog.class) != null);
        YJSetPwdDialog setPwd = shown(YJSetPwdDialog.class);
        type(setPwd, "yj_et_set_pwd", "pass123");
        type(setPwd, "yj_et_set_pwd_confirm", "pass124");
        click(setPwd, "yj_btn_set_pwd");
        assertEquals("两次输入的密码不一致", toast());
        type(setPwd, "yj_et_set_pwd_confirm", "pass123");
        click(setPwd, "yj_btn_set_pwd");
        waitForName(activity, "13800000002");

        click(loginDialog(activity), "yj_tv_login_register");
        click(shown(YJLoginByPhoneDialog.class), "yj_tv_register_link1");
        click(shown(YJRegisterByAccountDialog.class), "yj_tv_register_phone");
        YJRegisterByPhoneDialog register = shown(YJRegisterByPhoneDialog.class);
        sendCode(register, "yj_et_register_phone", "yj_btn_register_code", "yj_et_register_code", "13800000004");
        click(register, "yj_btn_register_submit");
        // Registering by phone with another new number also ends in a set-password dialog, a
        // different one from before, and closes the register dialog.
        waitFor(() -> shown(YJSetPwdDialog.class) != setPwd);
        assertFalse(register.isShowing());
    }

    @Test
    public void forgottenPassword() {
        server.addAccount("forget01", "oldpass1", "13800000005");
        MainActivity activity = startMain();
        click(loginDialog(activity), "yj_tv_login_forget");
        // The forgot-password dialog's phone option opens the recovery dialog.
        click(shown(YJForgetPwdDialog.class), "yj_btn_forget_phone");
        YJFindPasswordDialog find = shown(YJFindPasswordDialog.class);
        sendCode(find, "yj_et_find_phone", "yj_btn_find_code", "yj_et_find_code", "13800000005");
        type(find, "yj_et_find_pwd", "newpass1");
        click(find, "yj_btn_find_submit");
        // After a reset, the login dialog returns filled with the account bound to that phone.
        waitFor(() -> "密码已重置，请登录".equals(toast()));
        YJLoginDialog login = shown(YJLoginDialog.class);
        assertEquals("forget01", text(login.getWindow().getDecorView(), "yj_et_login_account"));

        // The old password is now refused and the new one works.
        type(login, "yj_et_login_password", "oldpass1");
        click(login, "yj_btn_login");
        waitFor(() -> "账号或密码错误".equals(toast()));
        type(login, "yj_et_login_password", "newpass1");
        click(login, "yj_btn_login");
        waitForName(activity, "forget01");
    }

    @Test
    public void backKeyAsksBeforeExit() {
        MainActivity activity = startMain();
        // Both the key event and onBackPressed are sent, yet only one exit tip may appear.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗？", shadowOf(tip).getMessage().toString());
        assertEquals("one tip for both calls", 1, ShadowAlertDialog.getShownDialogs().size());
        // The security manager turns System.exit into a SecurityException carrying the status, so
        // the test process survives. The empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            // Confirming and idling the looper must reach an exit call; reaching fail means none
            // happened.
            tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("onExit ends the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit trap.
            System.setSecurityManager(null);
        }
        // The activity is also finishing, not only asking the process to exit.
        assertTrue(activity.isFinishing());
    }
}
