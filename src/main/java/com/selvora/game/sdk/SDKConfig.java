/*
 * Wraps the application's meta-data Bundle, substituting an empty Bundle for null, and reads SDK
 * settings from it by fixed keys. Every getter goes through getString, so a missing key gives null
 * text, game id 0 and registration allowed. String2Num trims its input, so " 42" gives 42.
 */
package com.selvora.game.sdk;

import android.os.Bundle;

import com.selvora.common.StringUtils;

/**
 * The SDK settings from the application's meta-data.
 */
public class SDKConfig {
    private final Bundle metaData;

    SDKConfig(Bundle metaData) {
        this.metaData = metaData == null ? new Bundle() : metaData;
    }

    /**
     * Numbers and booleans in the manifest arrive typed; they are read here as text.
     */
    public String getString(String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public int getGameId() {
        return StringUtils.string2Num(getString("YJSDK_GAME_ID"), 0);
    }

    public String getAppKey() {
        return getString("YJSDK_APP_KEY");
    }

    public String getDomain() {
        return getString("YJSDK_DOMAIN");
    }

    public String getGameUrl() {
        return getString("YJSDK_GAME_URL");
    }

    public boolean isAllowRegister() {
        String allow = getString("YJSDK_ALLOW_REGISTER");
        // Only a missing key defaults to true. Any present value other than "true", in any letter
        // case, gives false; for example, "yes" disables registration.
        return allow == null || Boolean.parseBoolean(allow);
    }
}
