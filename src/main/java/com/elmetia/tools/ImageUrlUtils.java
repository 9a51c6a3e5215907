package com.elmetia.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elmetia.core.GalleryItem;
import com.kryptanium.util.bitmap.BitmapCallback;

/**
 * Binds a remote image to an ImageView of a gallery row, through the given (shared) loader. The
 * row shows the default image until its bitmap arrives; while the list scrolls nothing is loaded.
 */
public class ImageUrlUtils {
    private BitmapLoader loader;
    private int defaultImage;

    public ImageUrlUtils(GalleryItem owner, BitmapLoader loader) {
        this.loader = loader;
    }

    public void setDefaultImage(int drawableRes) {
        this.defaultImage = drawableRes;
    }

    /**
     * Shows the default image, then, when loadNow is true, the bitmap of url. A recycled view
     * bound to another url meanwhile keeps its own image.
     */
    public void loadImage(final String url, final ImageView imageView, boolean loadNow) {
        if (imageView == null) {
            return;
        }
        // The tag is set before the early returns, so a view rebound to an empty url still ignores
        // a late bitmap of its old url.
        imageView.setTag(url);
        if (defaultImage != 0) {
            // 0 means no default is set, and the view keeps whatever it showed before.
            imageView.setImageResource(defaultImage);
        }
        if (!loadNow || url == null || url.length() == 0) {
            return;
        }
        loader.load(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // url is non-null here, because load runs only after the empty-url check.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * The URL of a copy of the image sized width x height. The server in use offers no resized
     * copies, so this is the URL itself; the loader bounds the decoded size.
     */
    public static String resizeUrl(String url, int width, int height) {
        return url;
    }
}
