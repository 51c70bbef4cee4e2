/*
 * Resolves resource ids at run time by name in the context's own package, through
 * Resources.getIdentifier. Each typed method passes its resource kind to one private lookup, which
 * returns 0 when no resource of that name and kind exists. The static getString chains both steps:
 * a fresh instance resolves the string id, and the context then reads the text.
 */
package com.selvora.common;

import android.content.Context;

/**
 * Looks resources up by name in the application's package.
 */
public class ResLoader {
    private final Context context;

    private ResLoader(Context context) {
        this.context = context;
    }

    public static ResLoader get(Context context) {
        return new ResLoader(context);
    }

    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int id(String name) {
        return find(name, "id");
    }

    public int layout(String name) {
        return find(name, "layout");
    }

    public int drawable(String name) {
        return find(name, "drawable");
    }

    public int style(String name) {
        return find(name, "style");
    }

    public int string(String name) {
        return find(name, "string");
    }

    public static String getString(Context context, String name) {
        return context.getString(get(context).string(name));
    }
}
