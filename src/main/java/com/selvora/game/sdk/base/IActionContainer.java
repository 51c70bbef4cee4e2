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

    /**
     * 0 unless a container overrides it.
     */
    default int getType() {
        return 0;
    }

    /**
     * The key of the container in ActionContainerSet.
     */
    default String getContainerClass() {
        // Defaults to the runtime class name, so two instances of one class share a key unless
        // overridden.
        return getClass().getName();
    }

    /**
     * By default every container is allowed.
     */
    default boolean allowAccess() {
        return true;
    }

    void sendAction(int action, Bundle args);
}
