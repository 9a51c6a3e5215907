package com.elmetia.res.values;

import com.elmetia.res.R;

/**
 * Dimension ids of the image cache.
 */
public final class DimenIds {
    /**
     * Holds only the generated id. Read the pixel value through Resources.
     */
    public static final int image_max_width = R.dimen.image_max_width;
}
