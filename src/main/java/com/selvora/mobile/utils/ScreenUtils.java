/*
 * Static helpers for full-screen mode and for the display size in pixels.
 */
package com.selvora.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ScreenUtils {

    /**
     * Hides the navigation and status bars in immersive-sticky mode.
     */
    public static void hideNavigationBar(Activity activity) {
        // In sticky immersive mode a swipe brings the bars back for a moment and then they hide
        // again; the layout flags keep the content laid out as if the bars were absent.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
