// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the SDK's own keys.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "kryptanium_preferences";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        commit(getEditor(context).putBoolean(key, value));
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        commit(getEditor(context).putString(key, value));
    }
}
