package com.selvora.game.sdk.base;

import com.selvora.game.sdk.net.RequestCallback;

/**
 * Runs requests off the main thread and hands their results back on it.
 */
public interface IConnector {

    interface IRequest<T> {
        /**
         * May throw; DefaultCallback treats a null result as a failed request.
         */
        T execute() throws Exception;
    }

    <T> void doRequest(String flag, IRequest<T> request, RequestCallback callback);

    /**
     * Same callback contract as doRequest.
     */
    void realNameVerify(String realName, String idCard, RequestCallback callback);

    void requestBindPhone(String code, RequestCallback callback);
}
