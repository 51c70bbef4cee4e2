/*
 * Exposes doRequest, plus two calls that wrap SDKService with the current account from the
 * presenter's credentials. The flag names the request in the failure log and is echoed to the
 * callback, so one callback can tell answers apart. Every request shares one executor, so answers
 * arrive in the order the requests were queued.
 */
package com.selvora.game.sdk;

import android.os.Handler;
import android.os.Looper;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.service.SDKService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a background thread; results come back on the main thread,
 * null when the request threw.
 */
class SDKConnector implements IConnector {
    /**
     * A single thread runs requests strictly in submission order. It is a daemon thread, so a
     * pending request does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "yjsdk-request");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IPresenter presenter;

    SDKConnector(IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public <T> void doRequest(final String flag, final IRequest<T> request, final RequestCallback callback) {
        executor.execute(() -> {
            Object result = null;
            try {
                result = request.execute();
            } catch (Exception e) {
                Log.e("request " + flag + " failed: " + e);
            }
            // The lambda below can capture only an effectively final local, so the result is
            // copied into one.
            final Object answer = result;
            // The callback is invoked after every request, with null after an exception, so
            // callers can always dismiss their progress.
            handler.post(() -> callback.onRequestFinished(flag, answer));
        });
    }

    @Override
    public void realNameVerify(final String realName, final String idCard, RequestCallback callback) {
        final ILoginCredentials credentials = presenter.getLoginCredentials();
        // The credentials object is fetched now, but its getters run on the request thread when
        // the lambda executes.
        doRequest("realNameVerify", () -> SDKService.realName(credentials.getUname(),
                credentials.getSessionId(), realName, idCard), callback);
    }

    @Override
    public void requestBindPhone(final String code, RequestCallback callback) {
        final ILoginCredentials credentials = presenter.getLoginCredentials();
        doRequest("requestBindPhone", () -> SDKService.bindPhone(credentials.getUname(),
                credentials.getSessionId(), code), callback);
    }
}
