/*
 * Performs one HTTP request per call on a new thread using HttpURLConnection, then passes the
 * status, headers and body to a callback. The URL is built from the scheme, host, path and
 * URL-encoded params, while headers, content type and body are optional. I/O failures are logged
 * and never thrown to the caller. A failure before the response arrives shows up as status 0 with
 * null headers and body. The callback runs either on the main thread through a Handler or directly
 * on the request thread.
 */
package com.jaldavan.npf.sdk.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.jaldavan.npf.sdk.internal.log.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends one HTTP(S) request off the main thread.
 */
public class HttpRequester {
    private static final String logTag = HttpRequester.class.getSimpleName();

    public interface ResponseCallback {
        /**
         * @param statusCode HTTP status, or 0 when no answer came
         */
        void onResponse(int statusCode, Map<String, List<String>> responseHeaders, String responseBody);
    }

    /**
     * @param onMainThread whether the callback runs on the main thread (else on the request's thread)
     */
    public static void sendRequest(final String method, final String scheme, final String host, final String path,
                                   final Map<String, String> headers, final Map<String, String> params,
                                   final String contentType, final byte[] body,
                                   final ResponseCallback callback, final boolean onMainThread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults remain if an IOException occurs before the response arrives, and
                // callers read status 0 as "no answer".
                int status = 0;
                Map<String, List<String>> responseHeaders = null;
                String responseBody = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(scheme + "://" + host + path + toQuery(params));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(method);
                    // Connect and read timeouts are 30 seconds each. A timeout raises an
                    // IOException and ends in the catch below.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    // Output is enabled only when there is a body, so GET requests pass null. The
                    // body is written before getResponseCode, which is the call that sends the
                    // request.
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = connection.getResponseCode();
                    responseHeaders = connection.getHeaderFields();
                    // A status of 400 or above puts the body on the error stream, and
                    // getInputStream would throw for such a status. A null stream gives an empty
                    // body.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    responseBody = in == null ? "" : readAll(in);
                } catch (IOException e) {
                    // If the failure happens after the status was read, for example while reading
                    // the body, the callback still gets the real status with a null body.
                    SdkLog.debug(logTag, method + " " + path + " failed", e);
                } finally {
                    if (connection != null) {
                        // Runs on success and on failure, so the connection is released either
                        // way.
                        connection.disconnect();
                    }
                }
                // Called after the finally block, so the callback fires once for each request,
                // whatever the outcome.
                deliver(callback, status, responseHeaders, responseBody, onMainThread);
            }
        }).start();
    }

    /**
     * The device's language tag, e.g. "en-US".
     */
    public static String getLanguage() {
        // The BCP 47 tag of the JVM's default locale at the moment of the call.
        return Locale.getDefault().toLanguageTag();
    }

    private static void deliver(final ResponseCallback callback, final int status,
                                final Map<String, List<String>> headers, final String body, boolean onMainThread) {
        // With no callback, the result is simply discarded.
        if (callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onResponse(status, headers, body);
            }
        };
        if (onMainThread) {
            // Posts to the main looper. The request thread does not wait for the callback to run.
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            // Runs on the request thread before that thread ends.
            task.run();
        }
    }

    /**
     * Returns "" for a null or empty map; otherwise returns "?k=v&k2=v2". Keys and values are
     * form-encoded as UTF-8, so a space becomes "+", and pairs follow the map's iteration order.
     */
    private static String toQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
