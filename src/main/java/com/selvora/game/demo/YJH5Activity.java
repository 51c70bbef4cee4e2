/*
 * H5Activity subclass that holds back the base onCreated until phone-state and storage permissions
 * are granted. Once SDK init succeeds with no logged-in user, it starts login, and it starts login
 * again after each failure.
 */
package com.selvora.game.demo;

import android.Manifest;
import android.os.Handler;

import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJReturnCode;
import com.selvora.mobile.web.activity.H5Activity;

public class YJH5Activity extends H5Activity {
    /**
     * Derived from the class hash, so it stays fixed during a run but can be any int value.
     */
    private static final int REQUEST_PERMISSION = YJH5Activity.class.hashCode();

    private YJAPI.PermissionGrantedCallback permissionGrant = new YJAPI.PermissionGrantedCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            // This calls the base onCreated directly, skipping this class's override so the
            // permission check is not repeated.
            YJH5Activity.super.onCreated();
        }
    };

    @Override
    protected void onCreated() {
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(REQUEST_PERMISSION, permissionGrant, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            super.onCreated();
        }
    }

    @Override
    public void onInitResult(int resultCode) {
        super.onInitResult(resultCode);
        if (resultCode == YJReturnCode.SUCCESS) {
            if (!YJAPI.getInstance().isLogged()) {
                // The zero delay posts login to the next turn of the current thread's looper
                // instead of running it inside the init callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YJAPI.getInstance().login(YJH5Activity.this);
                    }
                }, 0);
            }
        }
    }


    @Override
    protected void onLoginFailed() {
        // Every failure starts a new login at once, with no retry limit.
        YJAPI.getInstance().login(this);
    }
}
