package com.selvora.game.sdk.base;

import android.content.Context;
import android.content.res.Configuration;

import com.selvora.game.sdk.SDKConfig;

/**
 * A game's own application class, run beside the SDK's (meta-data YJSDK_APPLICATION_PROXY).
 */
public interface IApplicationListener {
    /**
     * Receives the SDK's config when the proxy is created.
     */
    void onProxyCreate(SDKConfig config);

    void onProxyAttachBaseContext(Context base);

    /**
     * Passed the same Configuration the SDK application receives.
     */
    void onProxyConfigurationChanged(Configuration newConfig);
}
