package com.selvora.mobile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;

/**
 * An activity that sends actions to a listener, by default the SDK's own.
 */
public class ActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(savedInstanceState);
    }

    protected void onCreated(Bundle savedInstanceState) {
    }

    public void sendAction(int action, Bundle args, IActionListener listener) {
        if (listener == null) {
            listener = YJState.get().getActionListener();
        }
        listener.handleAction(action, this instanceof IActionContainer ? (IActionContainer) this : null, args);
    }
}
