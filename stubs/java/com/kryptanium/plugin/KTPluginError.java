// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.plugin;

/**
 * A plugin failure: its code and a text the user can be shown.
 */
public class KTPluginError {
    public final int code;
    public final String recoverySuggestion;

    public KTPluginError(int code, String recoverySuggestion) {
        this.code = code;
        this.recoverySuggestion = recoverySuggestion;
    }

    @Override
    public String toString() {
        return code + " (" + recoverySuggestion + ")";
    }
}
