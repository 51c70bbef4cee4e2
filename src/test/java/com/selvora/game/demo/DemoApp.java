/*
 * Drives the demo app under Robolectric the way a user would. It resets SDK statics, makes sure
 * PlatformServer is running, grants permissions, builds MainActivity and advances the main looper
 * until SDK init logs a result. Waiting advances the main looper clock one 16 ms frame at a time
 * under a wall-clock deadline. Readiness is judged from ShadowLog messages, toasts, shown dialogs
 * and view texts. Controllers built through startMainController go into a static list, so closeApp
 * can end them after each test. Views are found by resource name through ResLoader, so every
 * helper takes names rather than ids.
 */
package com.selvora.game.demo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.Utils;
import com.standin.server.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the demo as a user does: the platform server stand-in, MainActivity, its dialogs.
 */
public final class DemoApp {
    /**
     * Only controllers from startMainController are added here, so closeApp does not end
     * activities that tests build directly with Robolectric.buildActivity.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Returns the running PlatformServer. An IOException from starting it becomes an
     * IllegalStateException, so callers such as test field initializers need no throws clause.
     */
    public static PlatformServer server() {
        try {
            return PlatformServer.startOnce();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void grantPermissions() {
        // Grants on the application's shadow, so later permission checks see both. Call it before
        // an activity is set up to keep the permission dialog from appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, not looper time: each pass advances the looper 16 ms and
        // then sleeps 5 ms of wall clock.
        long end = System.currentTimeMillis() + 10000;
        // A condition that is already true returns at once, without advancing the looper at all.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                // The real sleep gives threads other than the main looper time to progress between
                // frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper for a frame.
     */
    public static void idle() {
        // idleFor advances the looper clock by 16 ms and runs every task that falls due by then,
        // roughly one display frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static boolean logged(String text) {
        // Matches a substring of any message logged since the last ShadowLog.clear.
        // startMainController clears first, so an init result from an earlier start does not
        // count.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * MainActivity with both permissions granted, after the SDK's init has answered.
     */
    /**
     * Each test runs in a new application, as in a new process: the SDK's statics start afresh.
     */
    public static void newProcess() {
        // With the singleton fields set to null, the next getInstance builds fresh objects, and
        // lastClickTime goes back to 0.
        reset(YJAPI.class, "singleton", null);
        reset(PermissionHelper.class, "singleton", null);
        reset(Utils.class, "lastClickTime", 0L);
    }

    private static void reset(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared on that exact class, and setAccessible
            // lets a private static field be written.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because the fields are static. A missing field surfaces as
            // IllegalStateException.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> startMainController() {
        // Order matters: statics are reset before the activity exists, the server is up before
        // init calls it, permissions are granted before setup so no permission dialog blocks init,
        // and the log is cleared so only this start's result ends the wait.
        newProcess();
        server();
        grantPermissions();
        ShadowLog.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // Either result ends the wait, so a failed init still returns normally and each test
        // asserts which result it expects.
        waitFor(() -> logged("init success") || logged("init fail"));
        return controller;
    }

    /**
     * Leaves the demo at the end of a test: the answers under way arrive, its dialogs close and its
     * activities end.
     */
    public static void closeApp() {
        // Idles frames for 300 ms of real time, so answers still in flight arrive before teardown
        // rather than during it.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        // getShownDialogs also holds dialogs that are already closed, so only those still showing
        // are dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        for (ActivityController<?> controller : started) {
            // Each started activity runs pause, stop and destroy in that order.
            controller.pause().stop().destroy();
        }
        started.clear();
        // One more frame runs whatever dismiss and destroy posted.
        idle();
    }

    public static MainActivity startMain() {
        return startMainController().get();
    }

    /**
     * Logs the demo in with the login dialog, or with the saved account's welcome.
     */
    public static void login(MainActivity activity, String name, String password) {
        press(activity, "btn_login");
        YJLoginDialog dialog = shown(YJLoginDialog.class);
        // shown can return an earlier login dialog that is already closed, which is why isShowing
        // is checked too.
        if (dialog != null && dialog.isShowing()) {
            type(dialog, "yj_et_login_account", name);
            type(dialog, "yj_et_login_password", password);
            click(dialog, "yj_btn_login");
        } else {
            // With no login dialog the saved account's welcome path is taken, and three seconds of
            // looper time let it finish by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Login counts as done only when the activity's tv_username shows exactly the given name.
        waitFor(() -> name.equals(text(activity.getWindow().getDecorView(), "tv_username")));
    }

    public static YJUserExtraData role(int level) {
        YJUserExtraData role = new YJUserExtraData();
        // For example, role(10) gives server "1", role ID "role-10", name "hero" and level 10.
        role.setServerID("1");
        role.setRoleID("role-" + level);
        role.setRoleName("hero");
        role.setRoleLevel(level);
        return role;
    }

    public static void touch(View view, int action) {
        // Down time and event time are 0, the touch is at x 5, y 5, and there is no meta state.
        // The event is recycled after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the float view's red-packet button.
     */
    public static void openWallet() {
        // Looks at every root view added to the main activity's window manager, not only its decor
        // view, and taps each window that holds rb_redpacket.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(YJState.get().getMainActivity().getWindowManager())).getViews()) {
            View redpacket = view(window, "rb_redpacket");
            if (redpacket == null) continue;
            // Sent as a DOWN then UP touch pair through dispatchTouchEvent rather than
            // performClick.
            touch(redpacket, MotionEvent.ACTION_DOWN);
            touch(redpacket, MotionEvent.ACTION_UP);
        }
    }

    public static <T extends View> T view(View root, String name) {
        // The id is resolved by name through ResLoader for the root's context. findViewById yields
        // null when the view is absent, and T is unchecked, so a wrong type fails with
        // ClassCastException at the caller's assignment.
        return root.findViewById(ResLoader.get(root.getContext()).id(name));
    }

    public static <T extends View> T view(Activity activity, String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    public static <T extends View> T view(Dialog dialog, String name) {
        return view(dialog.getWindow().getDecorView(), name);
    }

    /**
     * Clicks a control of the activity a second after the last click, as a user does.
     */
    public static void press(Activity activity, String name) {
        // Advances the looper a second before each click, so the click does not land right after
        // the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(activity, name).performClick();
        // Runs one frame so work posted by the click gets done.
        idle();
    }

    /**
     * The last dialog of that class shown.
     */
    public static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later matches overwrite earlier ones, so the last one shown wins; the result is null
            // when none was shown, and it may already be dismissed.
            if (type.isInstance(dialog)) found = type.cast(dialog);
        }
        return found;
    }

    public static Dialog dialog() {
        // Latest dialog of any class, or null.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException when the named view is not an EditText.
     */
    public static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    public static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    public static String text(View root, String name) {
        // Throws ClassCastException when the named view is not a TextView.
        return ((TextView) view(root, name)).getText().toString();
    }

    public static String toast() {
        // Returns null when no toast has appeared since the last ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast();
    }
}
