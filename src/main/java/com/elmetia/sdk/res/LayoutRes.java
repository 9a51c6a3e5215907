package com.elmetia.sdk.res;

import com.elmetia.res.R;

/**
 * Layout ids of the message rows and the player strip.
 */
public final class LayoutRes {
    /**
     * The layout files are snake case and the fields are camel case.
     */
    public static final int friendGalleryItem = R.layout.friend_gallery_item;
    public static final int liteHomeMsgListItem = R.layout.lite_home_msg_list_item;
}
