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
        // Hook for subclasses, run after the platform's onCreate.
        onCreated(savedInstanceState);
    }

    protected void onCreated(Bundle savedInstanceState) {
    }

    /**
     * Runs on the UI thread, as a page's JavaScript bridge calls from its own thread.
     */
    public void sendAction(final int action, final Bundle args, IActionListener listener) {
        // The listener is chosen on the calling thread, before posting.
        final IActionListener target = listener == null ? YJState.get().getActionListener() : listener;
        // The activity passes itself as container only if it implements IActionContainer,
        // otherwise null.
        runOnUiThread(() -> target.handleAction(action, this instanceof IActionContainer ? (IActionContainer) this : null, args));
    }
}
