package com.elmetia.res.values;

import com.elmetia.res.R;

/**
 * Style ids of the loading dialog.
 */
public final class StyleRes {
    /**
     * The loading theme reuses the page_dialog style rather than a style of its own.
     */
    public static final int loadingTheme = R.style.page_dialog;
}
