package com.elmetia.activity;

/**
 * Holds the callback GetPhotoActivity reports to; opening the picker again replaces it.
 */
public class PhotoResultHolder {
    /**
     * Set it before starting GetPhotoActivity; null means the result is dropped.
     */
    public static PhotoCallback photoCallback;
}
