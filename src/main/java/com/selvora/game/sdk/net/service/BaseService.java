package com.selvora.game.sdk.net.service;

import com.selvora.game.sdk.YJState;

/**
 * SDK_KEY is read once at class load; later configuration changes do not reach it.
 */
public class BaseService {
    /**
     * The app key of the configuration; it signs every request.
     */
    protected static final String SDK_KEY = YJState.get().getConfig().getAppKey();
}
