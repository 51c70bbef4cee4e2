/*
 * Keeps one process-wide instance, which each create call replaces. It reads the application's
 * meta-data once into SDKConfig, passes the context and config to YJState, and builds the
 * configured application listener by reflection. The order is create, then onAppAttachBaseContext,
 * then onAppCreate, as SDKPresentImpl.init does when no manager exists.
 */
package com.selvora.game.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.IApplicationListener;

/**
 * Loads the SDK configuration for the application and creates the game's application proxy.
 */
class SDKManager {
    private static SDKManager manager;
    private final Context context;
    private SDKConfig config;

    private SDKManager(Context context) {
        this.context = context;
    }

    static SDKManager create(Context context) {
        manager = new SDKManager(context);
        return manager;
    }

    static SDKManager getManager() {
        return manager;
    }

    SDKConfig getSDKConfig() {
        // The config is built on first use and cached. A missing package leaves metaData null,
        // which SDKConfig turns into an empty Bundle.
        if (config == null) {
            Bundle metaData = null;
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("meta-data: " + e.getMessage());
            }
            config = new SDKConfig(metaData);
        }
        return config;
    }

    void onAppAttachBaseContext(Context base) {
        YJState.get().setContext(base);
    }

    void onAppCreate() {
        YJState.get().setConfig(getSDKConfig());
    }

    /**
     * The class named by YJSDK_APPLICATION_PROXY, or null.
     */
    IApplicationListener newApplicationInstance() {
        String name = getSDKConfig().getString("YJSDK_APPLICATION_PROXY");
        if (name == null) return null;
        try {
            // Needs a public no-argument constructor and a class implementing
            // IApplicationListener. Any failure, including a wrong type, is logged and yields
            // null.
            return (IApplicationListener) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.e("application proxy: " + e);
            return null;
        }
    }
}
