/*
 * Tests the H5 game activity end to end against PlatformServer, plus several YJAPI calls made from
 * MainActivity. The H5 test walks one long path: permission request, login dialog, the game page
 * loaded into a WebView with a signed URL, the float wallet, a cancelled payment reported to the
 * page, account switch, logout, and leaving by the back key. Each step waits on dialogs, toasts or
 * the WebView shadow through the DemoApp helpers, and closeApp ends every test.
 */
package com.selvora.game.demo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.net.utils.MD5;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJPayDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.sdk.activity.YJShowActivity;
import com.standin.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5Test {
    private final PlatformServer server = server();

    @Before
    public void frames() {
        // Pausing the Choreographer lets frames run as idle and idleFor advance the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        closeApp();
    }

    private static YJLoginDialog nextLoginDialog(YJLoginDialog before) {
        // A null before accepts any login dialog; otherwise the wait wants a different instance
        // from the one already handled.
        waitFor(() -> shown(YJLoginDialog.class) != before);
        // A second of looper time, so the next click does not come right after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shown(YJLoginDialog.class);
    }

    @Test
    public void h5GameLogsInAndLoadsTheGame() {
        newProcess();
        server.addAccount("h5user01", "pass123", null);
        YJH5Activity activity = Robolectric.buildActivity(YJH5Activity.class).setup().get();
        // Permissions were not granted, so setup requests them with code 100 instead of opening
        // the page.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull("no page before the permissions", shown(YJLoginDialog.class));
        grantPermissions();
        // Feeds the grant back as the result for code 100, the same code asserted above.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        YJLoginDialog dialog = nextLoginDialog(null);
        // The H5 activity sets view type 2, where MainActivity gives 1 in InitTest.
        assertEquals(2, YJState.get().getGameViewType());
        // Closing the first login dialog brings up another one, which the next line waits for.
        click(dialog, "yj_iv_close");
        dialog = nextLoginDialog(dialog);
        type(dialog, "yj_et_login_account", "h5user01");
        type(dialog, "yj_et_login_password", "pass123");
        click(dialog, "yj_btn_login");
        // The WebView is taken as the first child of the content frame.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertSame("the page's bridge", activity, web.getJavascriptInterface("AndroidJS"));
        Uri url = Uri.parse(web.getLastLoadedUrl());
        assertEquals("/h5/game.html", url.getPath());
        assertEquals("1001", url.getQueryParameter("game_id"));
        assertEquals("h5user01", url.getQueryParameter("uname"));
        assertEquals(YJAPI.getInstance().getUid(), url.getQueryParameter("uid"));
        // The sign is the MD5 of game_id, uname, the URL's own time and the app key joined with no
        // separator, for example "1001" + "h5user01" + time + "demo-app-key".
        assertEquals(MD5.getMD5String("1001h5user01" + url.getQueryParameter("time") + "demo-app-key"), url.getQueryParameter("sign"));

        waitFor(() -> YJState.get().getTheme().getFloatView().isShowing());
        openWallet();
        // Without a role, tapping the wallet answers with this toast.
        waitFor(() -> "请先进入游戏创建角色".equals(toast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Empty pay params are enough to bring up the cashier.
        YJAPI.getInstance().pay(activity, new YJPayParams());
        waitFor(() -> shown(YJPayDialog.class) != null);
        click(shown(YJPayDialog.class), "yj_iv_close");
        // Closing the cashier reports the outcome to the page as a JavaScript call with code -152.
        assertEquals("payResult(-152)", web.getLastEvaluatedJavascript());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        YJAPI.getInstance().switchAccount(activity);
        // Switching accounts shows a new login dialog, different from the one used to log in.
        nextLoginDialog(dialog);
        assertNull("only the switch dialog", shown(YJWelcomeDialog.class));
        YJAPI.getInstance().logout(activity);
        // After logout no game URL can be built.
        assertNull(YJAPI.getInstance().getGameLoginUrl(null));
        waitFor(() -> shown(YJWelcomeDialog.class) != null);

        // The back key shows a confirmation alert, and its positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherYJAPICalls() {
        // startMain leaves the SDK initialised but not logged in.
        MainActivity activity = startMain();
        YJAPI api = YJAPI.getInstance();
        assertNull("no token yet", api.getUid());
        assertNull(api.getGameLoginUrl("x"));
        assertEquals(1001, api.getGameId());
        // call dispatches by method name: getGameId gives 1001 as the direct getter does, while
        // mismatched arguments or an unknown name give null instead of throwing.
        assertEquals(1001, api.call("getGameId"));
        assertEquals(false, api.call("isLogged"));
        assertNull(api.call("getGameId", 1));
        assertNull(api.call("noSuchMethod"));
        String deviceId = (String) api.call("getDeviceId");
        assertFalse(deviceId.isEmpty());
        // A second call returns the same device id.
        assertEquals(deviceId, api.call("getDeviceId"));

        // An https VIEW intent is not handled, so nothing is started.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
        assertNull("not an activity of this package", shadowOf(activity).getNextStartedActivity());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjsdk://show/wallet/index.html")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved through the package manager to check that it targets
        // YJShowActivity.
        assertEquals(YJShowActivity.class.getName(), activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
}
