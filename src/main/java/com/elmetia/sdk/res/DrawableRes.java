package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * Placeholder images of the message rows and the player strip.
 */
public final class DrawableRes {
    /**
     * The same drawable as default_avatar in com.elmetia.res.Res, since both read
     * com.elmetia.res.R.
     */
    public static final int defaultHead = R.drawable.default_avatar;
    public static final int defaultMessageIcon = R.drawable.default_message_icon;
}
