// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.util.Log;

/**
 * Log wrapper on android.util.Log. Debug and verbose lines are written only after setLogOn(true);
 * errors are always written.
 */
public class KTLog {
    private static boolean logOn = false;

    public static void setLogOn(boolean on) {
        logOn = on;
    }

    public static void d(String tag, String msg) {
        if (logOn) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (logOn) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** The throwable may be null. */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
