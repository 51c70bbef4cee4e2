package com.selvora.sdk.activity;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.selvora.game.demo.MainActivity;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.IUI;
import com.selvora.mobile.ActionContainerSet;
import com.selvora.mobile.web.activity.SchemeActivity;
import com.selvora.sdk.RedpacketV2CustomerServiceDialog;
import com.selvora.sdk.RedpacketV2GzhFragment;
import com.selvora.sdk.RedpacketV2HomeFragment;
import com.selvora.sdk.RedpacketV2RealnameFragment;
import com.selvora.sdk.fragment.HXUpdateInfoDialogFragment;
import com.selvora.theme.RedpacketFloatView;
import com.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private final PlatformServer server = server();
    private final RedpacketFloatView floatView = RedpacketFloatView.getInstance();

    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        closeApp();
    }

    private MainActivity loggedIn(String name) {
        // A null phone leaves the account unbound, which updateInfoDialog relies on when it
        // asserts that isBindPhone is false.
        server.addAccount(name, "pass123", null);
        MainActivity activity = startMain();
        login(activity, name, "pass123");
        // Login counts as done only once the float view is showing, and the tests use the float
        // view right after.
        waitFor(floatView::isShowing);
        return activity;
    }

    private static WebView webView(android.app.Activity page) {
        // Assumes the page puts its WebView as the first child of the content frame; a different
        // layout breaks this cast.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static <T extends Fragment> T fragment(android.app.Activity activity, Class<T> type) {
        // Fragments are found by a tag equal to their class name. The extra idle lets the fragment
        // finish creating its view before callers read getView().
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(type.getName()) != null);
        idle();
        return type.cast(activity.getFragmentManager().findFragmentByTag(type.getName()));
    }

    @Test
    public void rewardTipAfterLogin() {
        MainActivity activity = loggedIn("reward01");
        IUI ui = YJState.get().getTheme().getThemeUI();
        // No tip may show before a role has been reported.
        assertFalse(ui.getFloatViewTipStatus());
        // Level 10 is the server's threshold for the one-off role reward, which credits the
        // balance and marks the reward as pending.
        YJAPI.getInstance().submitExtendData(activity, role(10));
        waitFor(() -> floatView.getMenuStatus(1001) == 1);
        assertTrue(ui.getFloatViewTipStatus());

        // Clears the menu state on the client only. The server's pending flag stays set, so the
        // next login must raise the red point again on its own.
        ui.updateFloatViewMenuStatus(1001, false);
        press(activity, "btn_logout");
        login(activity, "reward01", "pass123");
        waitFor(() -> floatView.getMenuStatus(1001) == 1);
        assertTrue("the reward check of the login", floatView.isRedPoint());
    }

    @Test
    public void walletPageAndItsBridge() throws Exception {
        MainActivity activity = loggedIn("wallet01");
        openWallet();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The wallet is opened by a custom-scheme URI, and the manifest must resolve it to
        // YJShowActivity.
        assertEquals("yjsdk://show/wallet/index.html", intent.getDataString());
        assertEquals(YJShowActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Robolectric only records started intents, so the test builds the page itself from the
        // recorded intent.
        YJShowActivity page = Robolectric.buildActivity(YJShowActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(webView(page));
        // The scheme path is loaded from the local server, with the login, game and role
        // parameters appended as a query.
        assertEquals("http://127.0.0.1:18765/wallet/index.html?version=1.0.0&activity_id=1&game_id=1001"
                + "&uname=wallet01&role_id=123456789&server_id=1&rv=v2", web.getLastLoadedUrl());
        // The open page is registered under its class name plus its page path.
        assertSame(page, ActionContainerSet.get().take(YJShowActivity.class.getName() + "/wallet/index.html"));
        // Advances the main clock by one second before the wallet is opened again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        openWallet();
        waitFor(() -> logged("current activity is show"));
        // Opening the wallet while its page is current only logs, and starts no second activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        YJShowActivity.WalletJsInterface js = (YJShowActivity.WalletJsInterface) web.getJavascriptInterface("AndroidWalletJS");
        js.updateWalletStatus(true);
        // The bridge call sets menu 1001 of the float view directly.
        assertEquals(1, floatView.getMenuStatus(1001));
        js.copyString("code", "RP-1");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RP-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text must match "复制成功" exactly.
        assertEquals("复制成功", toast());
        js.realnameAuth();
        fragment(page, RedpacketV2RealnameFragment.class);
        // With the argument 2, the update dialog hides the phone row.
        js.updateInfo(2);
        HXUpdateInfoDialogFragment update = fragment(page, HXUpdateInfoDialogFragment.class);
        assertEquals(View.GONE, view(update.getView(), "ll_update_phone").getVisibility());
        js.showHome();
        fragment(page, RedpacketV2HomeFragment.class);
        js.showWechat();
        fragment(page, RedpacketV2GzhFragment.class);
        js.showCustomerService();
        assertTrue(shown(RedpacketV2CustomerServiceDialog.class).isShowing());
        page.sendAction(39999, null);
        // Action codes the page does not handle are passed on, and the extension logs them.
        assertTrue("unknown codes reach the extension", logged("unhandled action: 39999"));

        page.onActivityResult(1002, 0, null);
        // A result for request 1002 reloads the reward info through a javascript: URL.
        assertEquals("javascript:reqUserRewardInfo()", web.getLastLoadedUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Back is first asked of the page script; the server's wallet page defines back() to
        // return 1.
        assertEquals("back()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        // An answer of "0" keeps the page open.
        assertFalse(page.isFinishing());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertTrue(page.isFinishing());
        // Once the page finishes, its entry in the container is gone.
        assertNull(ActionContainerSet.get().take(YJShowActivity.class.getName() + "/wallet/index.html"));
    }

    private static void fill(View view, String id, String text) {
        ((EditText) view(view, id)).setText(text);
    }

    @Test
    public void updateInfoDialog() {
        loggedIn("update01");
        Bundle args = new Bundle();
        args.putInt("update_type", 0);
        // Action 30004 with update_type 0 opens the update dialog on the main activity.
        YJState.get().getActionListener().handleAction(30004, null, args);
        HXUpdateInfoDialogFragment dialog = fragment(YJState.get().getMainActivity(), HXUpdateInfoDialogFragment.class);
        View form = dialog.getView();
        view(form, "hx_btn_user_info_submit").performClick();
        // An empty name is rejected on the client before anything is sent.
        assertEquals("名字不能为空", toast());
        fill(form, "gr_realname_edit", "张三");
        // Seventeen digits: the dialog asks for 18, the same length the server's real_name check
        // requires.
        fill(form, "gr_idCard", "11010119900101123");
        view(form, "hx_btn_user_info_submit").performClick();
        assertEquals("请输入18位身份证号码", toast());
        // "1230" fails the phone format check before any code is requested; the server also
        // accepts only 11 digits starting 1 then 3 to 9.
        fill(form, "gr_bindingphone_phone_edit", "1230");
        view(form, "gr_bindingphone_phone_Btn").performClick();
        assertEquals("手机号码格式错误", toast());

        fill(form, "gr_idCard", "110101199001011234");
        fill(form, "gr_bindingphone_phone_edit", "13700000001");
        view(form, "gr_bindingphone_phone_Btn").performClick();
        // The server keeps the code per phone, so the test can read it instead of receiving an
        // SMS.
        waitFor(() -> server.codeOf("13700000001") != null);
        fill(form, "gr_bindingphone_code_edit", "wrong");
        // Submits a valid real name with a wrong code. The server's bind_phone compares the code
        // with the one sent for this session's phone, so only the phone part fails.
        view(form, "hx_btn_user_info_submit").performClick();
        waitFor(() -> "部分信息未能提交成功，请重试".equals(toast()));
        // Only the failed part stays on the form; the real-name section is hidden because it went
        // through.
        assertEquals("the failed part stays", View.VISIBLE, view(form, "ll_update_phone").getVisibility());
        assertEquals(View.GONE, view(form, "ll_update_realname").getVisibility());
        assertTrue(YJAPI.getInstance().isLogged() && !YJState.get().getTheme().getPresenter().getLoginCredentials().isBindPhone());
        fill(form, "gr_bindingphone_code_edit", server.codeOf("13700000001"));
        view(form, "hx_btn_user_info_submit").performClick();
        waitFor(() -> !dialog.isShowing());
        // The retry sends only the phone part, yet the whole submission is reported as successful.
        assertEquals("the retry counts the stored real name", "信息提交成功", toast());
        assertTrue(YJState.get().getTheme().getPresenter().getLoginCredentials().isBindPhone());

        YJState.get().getActionListener().handleAction(30004, null, args);
        // The same action must create a new dialog instance rather than reuse the closed one.
        waitFor(() -> fragment(YJState.get().getMainActivity(), HXUpdateInfoDialogFragment.class) != dialog);
        HXUpdateInfoDialogFragment both = fragment(YJState.get().getMainActivity(), HXUpdateInfoDialogFragment.class);
        form = both.getView();
        fill(form, "gr_realname_edit", "李四");
        // The server takes the birth year from characters 6 to 10 of the id card:
        // "110101198802021234" gives "1988".
        fill(form, "gr_idCard", "110101198802021234");
        fill(form, "gr_bindingphone_phone_edit", "13700000002");
        view(form, "gr_bindingphone_phone_Btn").performClick();
        waitFor(() -> server.codeOf("13700000002") != null);
        fill(form, "gr_bindingphone_code_edit", server.codeOf("13700000002"));
        // Real name and phone in one submission, with the right code from the first try.
        view(form, "hx_btn_user_info_submit").performClick();
        waitFor(() -> !both.isShowing());
        assertEquals("信息提交成功", toast());
    }

    @Test
    public void schemePageBridge() {
        // No login is needed for the scheme page.
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchemeActivity.class)
                .setData(Uri.parse("http://127.0.0.1:18765/h5/game.html?a=1"))
                .putExtra("show_close", true).putExtra("title", "标题");
        SchemeActivity page = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        // The WebView sits second inside the first content child, so this index depends on that
        // layout.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1:18765/h5/game.html?a=1", web.getLastLoadedUrl());
        // The activity itself serves as the "AndroidJS" interface.
        assertSame(page, web.getJavascriptInterface("AndroidJS"));

        page.gotoUri("yjsdk://show/wallet/index.html");
        Intent started = shadowOf(page).getNextStartedActivity();
        // A custom-scheme URI is started only inside this app's own package.
        assertEquals(page.getPackageName(), started.getPackage());
        page.gotoUriForResult("yjsdk://show/cash/index.html", 1002);
        assertEquals(1002, shadowOf(page).getNextStartedActivityForResult().requestCode);
        page.open("https://example.com/");
        // An external https URL is started with no package, so any app may handle it.
        assertNull(shadowOf(page).getNextStartedActivity().getPackage());
        page.showSDKWebWithHost("http://127.0.0.1:18765/agreement.html", "协议", false);
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(SchemeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("协议", started.getStringExtra("title"));
        page.showNoCloseSDKWeb("http://127.0.0.1:18765/agreement.html");
        // The default of true makes the assertion prove that the extra was set to false
        // explicitly.
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("show_close", true));
        page.load("http://127.0.0.1:18765/agreement.html");
        assertEquals("http://127.0.0.1:18765/agreement.html", web.getLastLoadedUrl());
        page.loadJs("f()");
        // loadJs loads its script as a javascript: URL.
        assertEquals("javascript:f()", web.getLastLoadedUrl());
        page.showTips("提示");
        // The toast is posted, so the test idles before reading it.
        idle();
        assertEquals("提示", toast());
        page.back();
        // With no history to go back to, back() finishes the page.
        assertTrue("nothing to go back to", page.isFinishing());
    }
}
