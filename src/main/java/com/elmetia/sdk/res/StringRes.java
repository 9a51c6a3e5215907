/*
 * Message-row texts copied from com.elmetia.res.R; two of the constants take names unlike their R
 * entries.
 */
package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * Texts of the message rows.
 */
public final class StringRes {
    public static final int rewardClaimed = R.string.rewardClaimed;
    public static final int claimReward = R.string.claimReward;
    /**
     * accountRestricted and accountRestrictedUntil copy error_restricted and
     * error_restricted_until.
     */
    public static final int accountRestricted = R.string.error_restricted;
    public static final int accountRestrictedUntil = R.string.error_restricted_until;
    public static final int rewardReceived = R.string.rewardReceived;
    public static final int messageDeleted = R.string.messageDeleted;
}
