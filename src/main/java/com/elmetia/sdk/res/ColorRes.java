package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * Colours of the message rows.
 */
public final class ColorRes {
    /**
     * These are ids, not colour values. Resolve them through Resources before drawing.
     */
    public static final int textBlack = R.color.textBlack;
    public static final int textGray = R.color.textGray;
}
