// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util.bitmap;

import android.graphics.Bitmap;

/**
 * Told about one bitmap load: onLoadStart first, then onBitmapLoaded with the bitmap; a failed
 * load calls onLoadFailed and then onBitmapLoaded(null). Override what you need.
 */
public abstract class BitmapCallback {

    public void onLoadStart() {
    }

    public void onBitmapLoaded(Bitmap bitmap) {
    }

    public void onLoadFailed() {
    }
}
