/*
 * Callbacks for one ad: shown, rewarded with a code, closed, or failed with a code and message.
 */
package com.selvora.game.sdk.plugin.ad;

public interface AdListener {
    void onAdShow();

    void onAdReward(String extensionCode);

    void onAdClose();

    void onAdError(int code, String msg);
}
