/*
 * Holds the ad app id and key as an immutable pair, filled through the nested Builder, whose
 * setters chain. SDKPresentImpl.showAd reads both values. A value left unset stays null, and
 * showAd treats an empty id as missing.
 */
package com.selvora.game.sdk;

import android.content.Context;

/**
 * Credentials of the rewarded-ad network.
 */
public class InitConfig {
    private final String adAppId;
    private final String adAppKey;

    private InitConfig(Builder builder) {
        this.adAppId = builder.adAppId;
        this.adAppKey = builder.adAppKey;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdAppKey() {
        return adAppKey;
    }

    public static class Builder {
        private String adAppId;
        private String adAppKey;

        public Builder(Context context) {
        }

        public Builder setAdAppId(String adAppId) {
            this.adAppId = adAppId;
            return this;
        }

        public Builder setAdAppKey(String adAppKey) {
            this.adAppKey = adAppKey;
            return this;
        }

        /**
         * Each build copies the Builder's current values into a new InitConfig, so later setter
         * calls leave configs already built unchanged.
         */
        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
