package com.elmetia.activity;

import android.graphics.Bitmap;

/**
 * Told the picked photo; bitmap is null when nothing was picked or it could not be read.
 */
public interface PhotoCallback {
    /**
     * photoPath is the picked URI as text, or null when nothing was picked.
     */
    void onPhotoSelected(Bitmap bitmap, String photoPath);
}
