/*
 * Stand-in for the payment channels (Alipay, WeChat Pay, UnionPay, a game's third-party channel):
 * no payment can be made here, so every payment answers unpaid, unless a test's own call sets it
 * to answer paid.
 */
package com.standin.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayChannel {
    private static boolean paid;

    public interface Callback {
        void onResult(boolean paid);
    }

    /**
     * For tests only.
     */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void pay(Activity activity, String channel, String orderId, String amount, final Callback callback) {
        Log.i("PayChannel", channel + " order " + orderId + " amount " + amount + " paid " + paid);
        final boolean result = paid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
