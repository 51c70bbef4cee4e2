package com.selvora.game.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that sends actions and is told their results.
 */
public interface IActionContainer {
    boolean isShowing();

    void notifyDataChanged(int action, Object data);

    IActionContainer getParentContainer();

    void setParentContainer(IActionContainer container);

    Activity getActivity();

    int getType();

    String getContainerClass();

    boolean allowAccess();

    void sendAction(int action, Bundle args);
}
