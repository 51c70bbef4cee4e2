package com.selvora.common;

/**
 * SDK logging under one tag; debug and info lines are printed only after setDebug(true).
 */
public class Log {
    /**
     * Every line logged through this class carries this tag, except where i(tag, msg) is given
     * another one.
     */
    private static final String TAG = "YJSDK";
    private static boolean debug = false;

    public static void setDebug(boolean debugable) {
        debug = debugable;
    }

    public static void d(String msg) {
        if (debug) android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) android.util.Log.i(tag, msg);
    }

    /**
     * Warnings and errors are printed whatever setDebug was given.
     */
    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
