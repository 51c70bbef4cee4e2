/*
 * Application class that starts the SDK before any activity runs. attachBaseContext initialises an
 * external library, creates the SDK manager and asks it for an application listener. onCreate then
 * notifies the manager and hands the listener the SDK config, and configuration changes are
 * forwarded to the same listener. Each forward checks the listener for null.
 */
package com.selvora.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.bun.miitmdid.core.JLibrary;
import com.selvora.common.Log;
import com.selvora.game.sdk.base.IApplicationListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class YJApplication extends Application {

    private IApplicationListener listener;
    @Override
    public void onCreate() {
        super.onCreate();
        disableAPIDialog();
        Log.d("YJApplication onCreate");
        SDKManager.getManager().onAppCreate();
        if(listener != null){
            listener.onProxyCreate(SDKManager.getManager().getSDKConfig());
        }
    }

    private void disableAPIDialog() {
        // Runs only on API 28 and later; on older versions nothing is changed.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // Uses reflection to set the hidden-API warning flag on the current
                // ActivityThread, so that warning dialog counts as already shown; any reflection
                // failure is ignored.
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("YJApplication attachBaseContext");
        // A failure in this library's init is printed and does not stop startup.
        try {
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The manager is created here, and onCreate later reaches it through getManager; the
        // framework calls attachBaseContext before onCreate.
        listener = SDKManager.create(base).newApplicationInstance();
        SDKManager.getManager().onAppAttachBaseContext(base);
        if(listener != null){
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("YJApplication onConfigurationChanged");
        if(listener != null){
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("YJApplication onTerminate");
    }
}
