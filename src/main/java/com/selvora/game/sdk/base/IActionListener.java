/*
 * Receives an action code together with the container that sent it and a Bundle of its arguments.
 */
package com.selvora.game.sdk.base;

import android.os.Bundle;

public interface IActionListener {
    void handleAction(int action, IActionContainer container, Bundle args);
}
