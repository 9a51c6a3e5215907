package com.elmetia.res.values;

import com.elmetia.res.R;

/**
 * View ids of the loading view.
 */
public final class IdRes {
    /**
     * The name must equal the android:id in the layout, or this line stops compiling.
     */
    public static final int loadingMessage = R.id.loadingMessage;
}
