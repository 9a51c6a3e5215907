package com.elmetia.tools;

import android.os.SystemClock;

/**
 * Drops clicks that follow an accepted click too closely.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starting one interval back accepts the first click even when elapsedRealtime is near 0. The
     * state is static, so one guard covers every caller.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * True when the last accepted click was less than 500 ms ago; otherwise the click is accepted.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
