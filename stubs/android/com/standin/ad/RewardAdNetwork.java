/*
 * Stand-in for a rewarded-video ad network SDK: no ad is fetched or played; once initialised it
 * reports the ad shown, rewarded with an extension code of its own, and closed.
 */
package com.standin.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardAdNetwork {
    private static String appId;
    private static int shown;

    public interface Callback {
        void onShow();

        void onReward(String code);

        void onClose();

        void onError(int code, String msg);
    }

    public static void init(String id, String appKey) {
        appId = TextUtils.isEmpty(appKey) ? null : id;
    }

    public static void showRewardVideo(Activity activity, String placementId, final Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appId)) {
            handler.post(() -> callback.onError(-1, "ad network not initialised"));
            return;
        }
        final String code = placementId + "-" + (++shown);
        handler.post(() -> {
            callback.onShow();
            callback.onReward(code);
            callback.onClose();
        });
    }
}
