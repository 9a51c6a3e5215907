package com.elmetia.res.values;

import com.elmetia.res.R;

/**
 * Layout ids of the loading view.
 */
public final class LayoutRes {
    /**
     * The field name differs from the layout file name loading_layout.
     */
    public static final int loadingLayout = R.layout.loading_layout;
}
