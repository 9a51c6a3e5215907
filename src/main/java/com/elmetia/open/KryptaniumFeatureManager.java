package com.elmetia.open;

/**
 * Tells which optional features this SDK offers. Nothing sends feature bits, so the answer is the
 * set of features the SDK has.
 */
public class KryptaniumFeatureManager {
    /** 65536: the user may change the nickname (EditUserProfilePage state 1). */
    private static final long FEATURES = 65536L;

    /**
     * True when every bit of feature is offered.
     */
    public static boolean hasFeature(long feature) {
        // A mask of several bits needs all of them, and 0 always passes. For example 65536 gives
        // true and 65537 gives false.
        return (FEATURES & feature) == feature;
    }
}
