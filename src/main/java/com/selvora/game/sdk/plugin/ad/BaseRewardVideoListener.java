package com.selvora.game.sdk.plugin.ad;

/**
 * A rewarded-video listener that only has to handle the reward.
 */
public abstract class BaseRewardVideoListener implements AdListener {
    /**
     * Empty defaults; subclasses must still implement onAdReward.
     */
    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdError(int code, String msg) {
    }
}
