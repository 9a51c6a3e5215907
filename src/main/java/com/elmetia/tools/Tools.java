package com.elmetia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kryptanium.util.DateUtil;
import com.elmetia.data.BaseInfo;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Small helpers for requests and pages.
 */
public class Tools {

    /**
     * Length in units: a character outside ASCII (e.g. CJK) counts 2, any other 1; null is 0.
     */
    public static int getCharCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units: "ab中" gives 1+1+2 = 4, and a character made of two surrogates
            // counts 4.
            count += text.charAt(i) > 0x7F ? 2 : 1;
        }
        return count;
    }

    /**
     * Puts the parameter; a null value is left out, so it is neither sent nor signed.
     */
    public static void putParam(LinkedHashMap<String, Object> params, String key, Object value) {
        if (value != null) {
            // Putting an existing key replaces its value but keeps that key's first position in
            // the order.
            params.put(key, value);
        }
    }

    /**
     * Date and time of day of a message, in the user's locale.
     */
    public static String formatTime(Context context, long millis) {
        return DateUtil.formatDate(context, new Date(millis));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that case is reported as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The pending email-binding session; this SDK keeps none, so it is null.
     */
    public static Object getSession() {
        return null;
    }

    /**
     * The logo URL of the game (its icon in the base info), or null.
     */
    public static String getLogoUrl() {
        return BaseInfo.appIconUrl;
    }
}
