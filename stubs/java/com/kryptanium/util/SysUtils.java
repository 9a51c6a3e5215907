// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts.
 */
public class SysUtils {
    private static final String KEY_DEVICE_ID = "kt_device_id";
    private static String deviceId;

    /** An id made once per install, then kept in the preferences. */
    public static synchronized String generateDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = PreferenceUtil.getPreferences(context).getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                PreferenceUtil.putString(context, KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's versionName, or "" when it has none. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPacakgeName(Context context) {
        return context.getPackageName();
    }

    /** The language as an iOS client names it: "en", "ja", "zh-Hans", "zh-Hant". */
    public static String iOSStyleLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }
}
