package com.elmetia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapOptions;
import com.elmetia.http.HttpConnInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads bitmaps from URLs on background threads, decoded no larger than the max size and kept in
 * a small memory cache. Each load calls onLoadStart, then onBitmapLoaded(bitmap); a failed load
 * calls onLoadFailed, then onBitmapLoaded(null). The callbacks run on the main thread.
 */
public class BitmapLoader {
    private static final int TIMEOUT_MS = 15000;

    private BitmapOptions options = new BitmapOptions(20, 2);
    private int maxWidth = 1024;
    private int maxHeight = 1024;
    private LruCache<String, Bitmap> cache;
    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cache size and thread count; they apply when the cache and threads are made, at the first
     * load or the first load after release.
     */
    public void setOptions(BitmapOptions options) {
        this.options = options;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void load(final String url, final BitmapCallback callback) {
        // LruCache.get throws on a null key, so a null url skips the lookup.
        final Bitmap cached = (url == null) ? null : getCache().get(url);
        // A null or empty url delivers null, which runs onLoadFailed. A cache hit on the main
        // thread is delivered before load returns.
        if (url == null || url.length() == 0 || cached != null) {
            deliver(callback, cached);
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // maxWidth and maxHeight are read when the task runs, not when load is called.
                    bitmap = decode(connection.getInputStream(), maxWidth, maxHeight);
                } catch (Exception e) {
                    // a failed load delivers null
                }
                if (bitmap != null) {
                    // Two loads of the same uncached url both download it, and the later put
                    // replaces the earlier bitmap.
                    getCache().put(url, bitmap);
                }
                deliver(callback, bitmap);
            }
        });
    }

    /**
     * Drops the cached bitmaps and stops the threads; the loader can still be used afterwards.
     */
    public synchronized void release() {
        if (cache != null) {
            // Nulling the cache makes the next getCache build a new one with the current options.
            cache.evictAll();
            cache = null;
        }
        if (executor != null) {
            // shutdown lets loads already running finish. Their put then goes into a fresh cache
            // created by getCache.
            executor.shutdown();
            executor = null;
        }
    }

    private synchronized LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            // The default LruCache sizeOf is 1, so cacheSize counts bitmaps, not bytes. LruCache
            // rejects sizes below 1, hence the max.
            cache = new LruCache<String, Bitmap>(Math.max(1, options.cacheSize));
        }
        return cache;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // newFixedThreadPool rejects counts below 1, hence the max. Daemon threads do not hold
            // the process open.
            executor = Executors.newFixedThreadPool(Math.max(1, options.threadCount), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BitmapLoader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /**
     * Runs the callbacks at once on the main thread, or posts them there from any other thread.
     */
    private void deliver(final BitmapCallback callback, final Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // onLoadStart runs right before the result, not when the download begins.
                callback.onLoadStart();
                if (bitmap == null) {
                    callback.onLoadFailed();
                }
                callback.onBitmapLoaded(bitmap);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /**
     * Reads the stream to its end and closes it, then decodes with the smallest power-of-two
     * sampling that fits maxWidth x maxHeight; null if the data is no image.
     */
    public static Bitmap decode(InputStream in, int maxWidth, int maxHeight) throws IOException {
        byte[] data = HttpConnInfo.readAll(in);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Both maxima must be at least 0 for this loop to end. Example: 3000x2000 into 1024x1024
        // tries 1, then 2 (1500 is too wide), then 4 (750x500 fits).
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
    }
}
