/*
 * Lets code on any thread show a short toast.
 */
package com.selvora.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast on the main thread, whatever thread calls it.
     */
    public static void toastShow(final Context context, final String msg) {
        // Comparing loopers detects the main thread. Elsewhere, a Handler bound to the main looper
        // posts the same toast there, because Toast needs a thread with a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
