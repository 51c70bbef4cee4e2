/*
 * Tests SDK start-up: the configuration read when the application starts, the permission dialog
 * before init, and the theme, UI and extensions that init sets up. It also covers init failing for
 * an unknown game or an unreachable server, and permission requests made through YJAPI and the
 * activity. Most tests start MainActivity through DemoApp and judge init by the "init success" or
 * "init fail" log lines, and closeApp ends each one. The presenter is read from YJAPI's private
 * field by reflection.
 */
package com.selvora.game.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.selvora.game.demo.MainActivity;
import com.selvora.game.sdk.base.IApplicationListener;
import com.selvora.sdk.PromotionExtComponent;
import com.selvora.sdk.RedpacketSdkUI;
import com.selvora.theme.RedPacketTheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;

import static com.selvora.game.demo.DemoApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @After
    public void close() {
        closeApp();
    }

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static class GameApplication implements IApplicationListener {
        /**
         * Static so the test can see which config the proxy received after the instance was built
         * by class name.
         */
        static SDKConfig created;

        @Override
        public void onProxyCreate(SDKConfig config) {
            created = config;
        }

        @Override
        public void onProxyAttachBaseContext(android.content.Context base) {
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
        }
    }

    static SDKPresentImpl presenter() throws Exception {
        // mPresenter is read from the current singleton, and the cast fails if the field holds
        // another type.
        Field field = YJAPI.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        return (SDKPresentImpl) field.get(YJAPI.getInstance());
    }

    @Test
    public void appStartLoadsTheConfiguration() {
        // No activity is started, because the config is already loaded when the application
        // starts.
        SDKConfig config = YJState.get().getConfig();
        assertEquals(1001, config.getGameId());
        assertEquals("http://127.0.0.1:18765", YJState.get().getDomain());
        assertTrue(config.isAllowRegister());
        assertEquals("v2", config.getMetaData().getString("DFSDK_EXTENSION_REWARD_VERSION"));
        assertNotNull(YJState.get().getContext());
        // Returns null while the metadata names no proxy class.
        assertNull(SDKManager.getManager().newApplicationInstance());

        // Naming the class in the metadata makes newApplicationInstance build an instance of it.
        config.getMetaData().putString("YJSDK_APPLICATION_PROXY", GameApplication.class.getName());
        IApplicationListener proxy = SDKManager.getManager().newApplicationInstance();
        proxy.onProxyCreate(config);
        assertSame(config, GameApplication.created);
    }

    @Test
    public void permissionDialogAtStart() {
        // Permissions are not granted here, so setup shows the permission alert.
        newProcess();
        server();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为了您能正常使用，需要以下权限", shadowOf(dialog).getMessage().toString());
        List<String> names = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), names);
        // Both permissions appear by their labels among the dialog's texts.
        assertTrue(names.containsAll(List.of("存储空间", "手机信息")));
        // The negative button closes the dialog and init never starts, so no log line contains
        // "init".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("closed: no init", logged("init"));

        // A second activity shows the alert again, and its positive button leads to the permission
        // request fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        HiPermission.PermissionFragment fragment = (HiPermission.PermissionFragment)
                activity.getFragmentManager().findFragmentByTag(HiPermission.PermissionFragment.class.getName());
        // Granted on the shadow before the result is delivered, matching the results passed in.
        grantPermissions();
        fragment.onRequestPermissionsResult(HiPermission.REQUEST_CODE, new String[]{STORAGE, PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> logged("init success"));
    }

    private static void collectTexts(android.view.View view, List<String> texts) {
        // Unlike StartDemo.print, this keeps empty texts and hidden views.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void initLoadsThemeUiAndExtensions() throws Exception {
        MainActivity activity = startMain();
        assertTrue(logged("init success"));
        // Init sets portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(YJState.get().getTheme() instanceof RedPacketTheme);
        assertTrue(YJState.get().getTheme().getThemeUI() instanceof RedpacketSdkUI);
        // MainActivity gives 1, while the H5 activity gives 2 in H5Test.
        assertEquals(1, YJState.get().getGameViewType());
        assertTrue(presenter().getPluginEventHandler().getExtensions().get(0) instanceof PromotionExtComponent);
        // setInitConfig returns the singleton even when given null.
        assertSame(YJAPI.getInstance(), YJAPI.getInstance().setInitConfig(null));
    }

    @Test
    public void unknownGameOrUnreachableServerFailsInit() {
        // The bundle is edited in place before each start; newProcess inside startMain resets only
        // the statics it names.
        Bundle metaData = YJState.get().getConfig().getMetaData();
        metaData.putInt("YJSDK_GAME_ID", 999);
        startMain();
        assertTrue(logged("init fail"));
        metaData.putInt("YJSDK_GAME_ID", 1001);
        // Nothing answers on port 9 of localhost, so init fails.
        metaData.putString("YJSDK_DOMAIN", "http://127.0.0.1:9");
        // startMain clears the log first, so the next assertion sees only this second start's
        // result.
        startMain();
        assertTrue(logged("init fail"));
    }

    @Test
    public void permissionsThroughYJAPIAndTheActivity() {
        // The controller is kept so pause and resume can be run below.
        ActivityController<MainActivity> controller = startMainController();
        MainActivity activity = controller.get();
        List<Integer> granted = new ArrayList<>();
        // Camera is denied, while phone and storage stay granted from startMain.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(YJAPI.getInstance().hasPermission(Manifest.permission.CAMERA));
        assertTrue(YJAPI.getInstance().hasPermission(PHONE));
        YJAPI.getInstance().requestPermission(activity, 7, granted::add, Manifest.permission.CAMERA);
        // The request code actually sent is read from the shadow rather than assumed to be 7.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        YJAPI.getInstance().onRequestPermissionsResult(activity, code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial an alert appears, and its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting on the shadow alone does not call back.
        assertTrue(granted.isEmpty());
        // The grant is picked up on resume, and the callback receives the code 7 passed to
        // requestPermission.
        controller.pause().resume();
        assertEquals("granted in the settings, seen on resume", List.of(7), granted);

        ShadowLog.clear();
        // Delivering the activity's own code-100 result runs init again; the log was cleared, so
        // the wait needs a fresh "init success".
        activity.onRequestPermissionsResult(100, new String[]{PHONE, STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> logged("init success"));
    }
}
