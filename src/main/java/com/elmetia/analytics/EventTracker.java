package com.elmetia.analytics;

import android.content.Context;

import com.kryptanium.util.KTLog;

import java.util.Map;

/**
 * Tracks the user's actions in the SDK's screens; callers check AppData.enabled first. No
 * analytics service is joined, so an event is written to the log.
 */
public class EventTracker {
    private static final String LOG_TAG = "EventTracker";

    public static void trackEvent(Context context, String eventName, Map<String, String> params) {
        KTLog.d(LOG_TAG, "event " + eventName + (params == null ? "" : " " + params));
    }
}
