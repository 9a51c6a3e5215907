package com.elmetia.core;

/**
 * This SDK's version, sent with every request.
 */
public class SdkInfo {
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0.0";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
