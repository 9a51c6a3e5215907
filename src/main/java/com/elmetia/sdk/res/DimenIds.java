package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * Dimension ids of the message rows and the player strip.
 */
public final class DimenIds {
    /**
     * Points at the CT_FRIEND_LIST_SPACING dimension, so that spacing and this padding change
     * together.
     */
    public static final int friendItemPaddingRight = R.dimen.CT_FRIEND_LIST_SPACING;
    public static final int msgActionMarginRight = R.dimen.msgActionMarginRight;
}
