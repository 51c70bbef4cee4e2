/*
 * Sends form-encoded GET or POST requests over HttpURLConnection and reads the body as UTF-8 text,
 * so callers only need to check for null. GET puts the encoded parameters in the query, and POST
 * sends them as the body.
 */
package com.selvora.game.sdk.utils;

import android.net.Uri;

import com.selvora.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form-encoded HTTP; the answer body, or null when the request fails.
 */
public class YJHttpUtils {
    /**
     * Ten seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    public static String httpGet(String url, Map<String, Object> params) {
        String query = encode(params);
        // Adds ? when the URL has none yet, otherwise &. With params time=5, a URL ending in
        // .php?a=1 becomes .php?a=1&time=5, and an empty query leaves the URL unchanged.
        return request(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null);
    }

    public static String httpPost(String url, Map<String, Object> params) {
        return request(url, encode(params));
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Keys and values are percent-encoded in the map's iteration order. String.valueOf
                // turns a number into its digits and a null value into the text null.
                sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null body means GET, the connection's default. Any body, even an empty one,
            // switches to POST with a form content type.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including other 2xx codes, counts as failure and gives
            // null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("http " + conn.getResponseCode() + ": " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w("http failed: " + url + " " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (conn != null) conn.disconnect();
        }
    }
}
