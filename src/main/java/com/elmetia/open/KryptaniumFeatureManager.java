package com.elmetia.open;

/**
 * Tells which optional features this SDK offers. Nothing sends feature bits, so the answer is the
 * set of features the SDK has.
 */
public class KryptaniumFeatureManager {
    /** The user may change the nickname (EditUserProfilePage state 1). */
    public static final long FEATURE_NICKNAME_MODIFICATION = 65536L;

    private static final long FEATURES = FEATURE_NICKNAME_MODIFICATION;

    /**
     * True when every bit of feature is offered.
     */
    public static boolean hasFeature(long feature) {
        return (FEATURES & feature) == feature;
    }
}
