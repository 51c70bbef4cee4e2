package com.selvora.game.sdk.net;

/**
 * A single method, so callers may pass a lambda.
 */
public interface RequestCallback {
    /**
     * Called on the main thread; object is null when the request failed.
     */
    void onRequestFinished(String flag, Object object);
}
