/*
 * Drives one Robolectric activity through a chain of permission requests and checks how the shared
 * PermissionHelper answers each of them. Every request goes through request(), whose callback
 * appends "key:count" to granted, so the list shows which requests have completed and with how
 * many permissions. A denied request is expected to raise a dialog whose positive button opens the
 * app-details settings screen. After that, only an onResume that finds the permissions granted may
 * fire the callback. Each step relies on the state left by the steps before it, so the order of
 * the calls matters.
 */
package com.selvora.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Fetched per test instance, but the same helper carries pending requests from one step of the
     * flow to the next.
     */
    private final PermissionHelper helper = PermissionHelper.getInstance(activity);
    /**
     * Receives "key:N", where N is the length of the permission array passed to the grant
     * callback. For example, a single PHONE grant gives "key:1".
     */
    private final List<String> granted = new ArrayList<>();

    private void request(String... permissions) {
        // Every request here uses the same key, so entries in granted differ only by their
        // permission count.
        helper.requestPermission(activity, "key", (key, perms) -> granted.add(key + ":" + perms.length), permissions);
    }

    private void clickDialogButton() {
        // Runs the posted main-thread work so the dialog exists before the latest one is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run, such as starting the settings activity, before
        // the caller inspects started intents.
        ShadowLooper.idleMainLooper();
    }

    private void assertSettingsOpened() {
        Intent intent;
        // Drains started intents until the settings one is found. Other intents are skipped and
        // consumed, so a later call sees only newly started activities. If none match, intent ends
        // as null and the assertion fails.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !"android.settings.APPLICATION_DETAILS_SETTINGS".equals(intent.getAction()));
        assertNotNull("settings opened", intent);
        // The settings screen must be opened for this app's own package.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    /**
     * One flow, since the helper is one per process: the first request asks the system, later ones
     * send the user to the settings.
     */
    @Test
    public void permissionRequests() {
        ShadowActivity shadow = shadowOf(activity);
        request(PHONE);
        ShadowActivity.PermissionsRequest system = shadow.getLastRequestedPermission();
        // The first request must reach the system, carrying PermissionUtils' phone-state request
        // code.
        assertEquals(PermissionUtils.CODE_READ_PHONE_STATE, system.requestCode);
        // A result under another request's code must not complete the phone request.
        helper.onRequestPermissionsResult(activity, PermissionUtils.CODE_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        assertTrue("another request's result", granted.isEmpty());

        // A denial gives no callback; the settings dialog follows instead.
        helper.onRequestPermissionsResult(activity, system.requestCode, new String[]{PHONE}, new int[]{DENIED});
        assertTrue(granted.isEmpty());
        clickDialogButton();
        assertSettingsOpened();
        // Coming back from settings with the permission still denied brings the dialog up again
        // rather than reporting.
        helper.onResume(activity);
        assertTrue("still denied", granted.isEmpty());
        clickDialogButton();
        assertSettingsOpened();
        // The grant is made on the shadow application, so only the next onResume can notice it.
        shadowOf(app).grantPermissions(PHONE);
        helper.onResume(activity);
        assertEquals(List.of("key:1"), granted);
        assertTrue(helper.hasPermission(activity, PHONE));
        // With several permissions, hasPermission needs every one of them; STORAGE is not yet
        // granted.
        assertFalse(helper.hasPermission(activity, PHONE, STORAGE));

        request(STORAGE, Manifest.permission.CAMERA);
        // Once the system has been asked, later requests go straight to the settings dialog
        // without a new system request.
        assertSame("no second system request", system, shadow.getLastRequestedPermission());
        clickDialogButton();
        assertSettingsOpened();
        shadowOf(app).grantPermissions(STORAGE);
        // Mixed answer: storage is granted but camera is denied, so the dialog comes back and the
        // callback waits for the whole request.
        helper.onRequestPermissionsResult(activity, 100, new String[]{STORAGE, Manifest.permission.CAMERA}, new int[]{GRANTED, DENIED});
        clickDialogButton();
        assertSettingsOpened();
        assertEquals(1, granted.size());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        helper.onResume(activity);
        // Both permissions of the second request are reported together, as "key:2".
        assertEquals(List.of("key:1", "key:2"), granted);
        helper.onResume(activity);
        // A finished request is dropped, so another onResume adds nothing.
        assertEquals("answered once", 2, granted.size());

        request(PHONE);
        // Everything is already granted, so the callback runs during the request call itself, with
        // no dialog.
        assertEquals("granted at once", 3, granted.size());
        // Passing null for the permissions gives -1.
        assertEquals(-1, PermissionUtils.requestPermission(activity, 99, null));

        List<String> denied = new ArrayList<>();
        // Two requests stay pending, each with no grant callback and a denial callback that
        // records its key and returns false.
        helper.requestPermission(activity, "sms", null, (key, perms) -> !denied.add(key), Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        helper.requestPermission(activity, "contacts", null, (key, perms) -> !denied.add(key), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        helper.onRequestPermissionsResult(activity, 100, new String[]{Manifest.permission.READ_SMS}, new int[]{DENIED});
        // The denial reaches only the request that holds READ_SMS; the contacts request is
        // untouched.
        assertEquals("only the request of the denied permission", List.of("sms"), denied);

        String notify = Manifest.permission.POST_NOTIFICATIONS;
        // The static path with a null callback must still name the denied permission in its dialog
        // and open settings from it.
        PermissionUtils.requestPermissionsResult(activity, 100, new String[]{notify}, new int[]{DENIED}, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(notify));
        clickDialogButton();
        assertSettingsOpened();
    }
}
