package com.elmetia.core;

/**
 * This SDK's version, sent with every request.
 */
public class SdkInfo {

    /**
     * These are fixed values; change the code and the name together.
     */
    public static int getVersionCode() {
        return 1;
    }

    public static String getVersionName() {
        return "1.0.0";
    }
}
