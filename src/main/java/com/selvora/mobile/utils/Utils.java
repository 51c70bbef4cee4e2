/*
 * Static helpers: a shared double-click guard, JSON conversion with Gson, and query string
 * parsing.
 */
package com.selvora.mobile.utils;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {
    private static final Gson GSON = new Gson();
    /**
     * One timestamp is shared by every caller, so a tap on one button followed by a tap on another
     * within 500 ms also counts as a double click.
     */
    private static long lastClickTime;

    /**
     * True when the previous call came less than 500 ms ago.
     */
    public static synchronized boolean isFastDoubleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 1000 and 1300 ms give false, then true. A first call, or a clock value
        // below the stored one, gives false.
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * Null for empty or unparsable text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // Any parse error returns null, so callers cannot tell bad JSON from empty input.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Decoded query parameters in their order; empty for a null or empty query.
     */
    public static Map<String, Object> getParamsMapByUrl(String query) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) return map;
        // Example: "a=1&&b&c=x=y" gives a="1", b="" and c="x=y". A repeated key keeps its first
        // position but takes the last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(Uri.decode(key), Uri.decode(value));
        }
        return map;
    }
}
