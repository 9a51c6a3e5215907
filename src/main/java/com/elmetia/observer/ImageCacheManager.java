/*
 * Holds lazily built, process-wide BitmapLoader caches in static fields, each created on first
 * request with its own options and size cap. destroy releases and nulls each cache and the
 * singleton, so later getters build fresh loaders. reset reaches destroy through getInstance,
 * which creates an instance first if none exists.
 */
package com.elmetia.observer;


import com.kryptanium.util.bitmap.BitmapOptions;
import com.elmetia.core.AppContext;
import com.elmetia.network.Destroyable;
import com.elmetia.res.values.DimenIds;
import com.elmetia.tools.BitmapLoader;

public class ImageCacheManager implements Destroyable {
	private static ImageCacheManager instance;

	private ImageCacheManager() {
		super();
	}

	public static ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	private static BitmapLoader thumbnailCache;
	private static BitmapLoader defaultCache;
	private static BitmapLoader imageCache;

	public static BitmapLoader getThumbnailCache() {
		if (thumbnailCache == null) {
			thumbnailCache = new BitmapLoader();
			thumbnailCache.setOptions(new BitmapOptions(20, 10));
			// Thumbnails are capped at 180 by 180 pixels.
			thumbnailCache.setMaxSize(180, 180);
		}
		return thumbnailCache;
	}

	public static BitmapLoader getImageCache() {
		if (imageCache == null) {
			imageCache = new BitmapLoader();
			imageCache.setOptions(new BitmapOptions(1, 2));
			AppContext.getContext().getResources().getDimensionPixelSize(DimenIds.image_max_width);
			// Full images are capped at 1280 by 1280 pixels.
			imageCache.setMaxSize(1280, 1280);
		}
		return imageCache;
	}

	@Override
	public void destroy() {
		if (thumbnailCache != null) {
			thumbnailCache.release();
			thumbnailCache = null;
		}
		if (defaultCache != null) {
			defaultCache.release();
			defaultCache = null;
		}
		if (imageCache != null) {
			imageCache.release();
			imageCache = null;
		}
		instance = null;
	}

	public static void reset() {
		ImageCacheManager.getInstance().destroy();
	}
}
