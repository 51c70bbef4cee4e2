/*
 * Gets an activity's resume, pause and destroy events, each with that activity.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;

public interface IActivityListener {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);
}
