/*
 * Hands the members' requests unchanged to HttpRequester.sendRequest, so threading, timeouts and
 * status 0 on failure all behave as in HttpRequester.
 */
package com.jaldavan.npf.sdk.internal.network;

import java.util.Map;

/**
 * The members' API client: the same request as {@link HttpRequester#sendRequest}.
 */
public class ApiClient {
    /**
     * Adds no methods, so any HttpRequester.ResponseCallback contract applies as is.
     */
    public interface ResponseListener extends HttpRequester.ResponseCallback {
    }

    public static void request(String method, String scheme, String host, String path,
                               Map<String, String> headers, Map<String, String> params,
                               String contentType, byte[] body,
                               ResponseListener listener, boolean onMainThread) {
        HttpRequester.sendRequest(method, scheme, host, path, headers, params, contentType, body, listener, onMainThread);
    }
}
