package com.elmetia.core;

import android.view.View;

/**
 * One row of a GalleryAdapter. The adapter asks the item for its view; the item keeps the adapter
 * it belongs to, so it can ask for a redraw.
 */
public abstract class GalleryItem {
    /**
     * Null until attachAdapter is called; GalleryAdapter's constructor does this for its own
     * items.
     */
    private GalleryAdapter adapter;

    /**
     * Returns the row view, reusing convertView when it fits. While isScrolling is true, images
     * are not loaded.
     */
    public abstract View getView(View convertView, boolean isScrolling);

    /**
     * Runs before each bind; nothing to prepare by default.
     */
    public void prepareView() {
    }

    public GalleryAdapter getAdapter() {
        return adapter;
    }

    public void attachAdapter(GalleryAdapter adapter) {
        this.adapter = adapter;
    }
}
