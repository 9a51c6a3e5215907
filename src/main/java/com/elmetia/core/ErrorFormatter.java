package com.elmetia.core;

import android.content.Context;
import android.text.TextUtils;

import com.kryptanium.util.DateUtil;
import com.elmetia.network.Response;
import com.elmetia.res.R;

import java.util.Date;

/**
 * The text shown to the user for a failed request: the server's message, or for a restricted
 * account (150105) the restriction's text. Callers that have a text of their own for a code use it
 * when this gives null.
 */
public class ErrorFormatter {

    public static String format(Response response) {
        return format(response.getErrorCode(), response.getMessage());
    }

    /**
     * @return the text, or null when the message is empty
     */
    public static String format(int errorCode, String message) {
        // Null and empty messages both give null, even for 150105.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        if (errorCode == 150105) {
            // The message is the restriction's end in seconds, "0" when it never ends.
            Context context = AppContext.getContext();
            if ("0".equals(message)) {
                return context.getString(R.string.account_banned_forever);
            }
            // Converts seconds to milliseconds: "90" becomes 90000. A message that is not a number
            // throws NumberFormatException.
            Date end = new Date(Long.parseLong(message) * 1000);
            return context.getString(R.string.error_restricted_until, DateUtil.formatDate(context, end));
        }
        return message;
    }
}
