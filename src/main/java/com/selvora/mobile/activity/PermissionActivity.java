/*
 * Base activity that checks single permissions and turns the system's permission result into one
 * callback. The callback is made only when every requested permission was granted.
 */
package com.selvora.mobile.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.selvora.mobile.utils.PermissionUtils;

/**
 * An activity told when all permissions of a system request were granted.
 */
public abstract class PermissionActivity extends Activity {

    protected boolean checkPermission(String permission) {
        return PermissionUtils.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is reported.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            // A single denial drops the whole result, and subclasses get no call for a denial.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        onPermissionGranted(permissions);
    }

    public abstract void onPermissionGranted(String... permissions);
}
