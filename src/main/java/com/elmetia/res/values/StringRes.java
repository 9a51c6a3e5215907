/*
 * Names the sign-in failure texts after the R strings of the same names; each constant copies its
 * R.string id unchanged.
 */
package com.elmetia.res.values;

import com.elmetia.res.R;

/**
 * Texts of the SNS sign-in.
 */
public final class StringRes {
    public static final int authorizeFailed = R.string.authorizeFailed;
    public static final int appNotInstalled = R.string.appNotInstalled;
    public static final int networkError = R.string.networkError;
    public static final int unsupportedVersion = R.string.unsupportedVersion;
    public static final int requireOfficial = R.string.requireOfficial;
}
