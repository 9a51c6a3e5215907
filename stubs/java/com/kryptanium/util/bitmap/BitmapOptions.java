// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util.bitmap;

/**
 * Settings of a bitmap loader: how many bitmaps it keeps in memory and how many loads it runs
 * at a time.
 */
public class BitmapOptions {
    public final int cacheSize;
    public final int threadCount;

    public BitmapOptions(int cacheSize, int threadCount) {
        this.cacheSize = cacheSize;
        this.threadCount = threadCount;
    }
}
