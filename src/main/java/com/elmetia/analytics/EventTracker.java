package com.elmetia.analytics;

import android.content.Context;

import com.kryptanium.util.KTLog;

import java.util.Map;

/**
 * Stand-in for the analytics service, which is not rebuilt here: an event of the SDK's screens
 * (callers check AppData.enabled first) is written to the log.
 */
public class EventTracker {
    private static final String LOG_TAG = "EventTracker";

    public static void trackEvent(Context context, String eventName, Map<String, String> params) {
        // A null params map logs the event name alone, without a trailing space.
        KTLog.d(LOG_TAG, "event " + eventName + (params == null ? "" : " " + params));
    }
}
