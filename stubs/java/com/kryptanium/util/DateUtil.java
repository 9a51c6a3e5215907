// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class DateUtil {
    /** Date and time of day in the user's locale. */
    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
