package com.elmetia.core;

import android.text.TextUtils;

import com.elmetia.network.Response;

/**
 * The text shown to the user for a failed request: the server's message. Callers that have a text
 * of their own for a code use it when this gives null.
 */
public class ErrorFormatter {

    public static String format(Response response) {
        return format(response.getErrorCode(), response.getMessage());
    }

    /**
     * @return the message, or null when it is empty
     */
    public static String format(int errorCode, String message) {
        return TextUtils.isEmpty(message) ? null : message;
    }
}
