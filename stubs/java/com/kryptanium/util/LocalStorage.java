// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept by type (one SharedPreferences file per type) and name (the key in it).
 */
public class LocalStorage {
    private static SharedPreferences store(Context context, String type) {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE);
    }

    /** The stored string, or defaultValue when nothing is stored under that name. */
    public static String getString(Context context, String type, String name, String defaultValue) {
        return store(context, type).getString(name, defaultValue);
    }

    /** A null value removes the name. */
    public static void putString(Context context, String type, String name, String value) {
        store(context, type).edit().putString(name, value).commit();
    }
}
