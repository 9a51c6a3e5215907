// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.base.context;

import android.content.Context;

/**
 * Keeps the application context for helpers that take no Context.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
