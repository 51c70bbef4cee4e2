/*
 * Stand-in for the MSA OAID SDK's JLibrary (an .aar outside Maven Central, with native code): it
 * keeps the application context; there is no device-id library behind it here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private static Context context;

    public static void InitEntry(Context base) {
        context = base;
    }
}
