package com.selvora.game.sdk.net;

/**
 * callback gets the result and whether there is one; enforce then always runs.
 */
public abstract class EnforceCallBack<T> implements RequestCallback {

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinished(String flag, Object object) {
        T result = (T) object;
        // success only says whether an object arrived, not what the server answered; enforce runs
        // after callback either way.
        callback(flag, result != null, result);
        enforce(result);
    }

    public void callback(String flag, boolean success, T result) {
    }

    public void enforce(T result) {
    }
}
