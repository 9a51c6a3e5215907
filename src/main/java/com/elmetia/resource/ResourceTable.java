/*
 * Collects the title bar's layout, view, image, dimension and colour ids, each copied from this
 * package's R and grouped by kind of resource.
 */
package com.elmetia.resource;

/**
 * Resource ids of the title bar shared by every TitleBarPage.
 */
public final class ResourceTable {

    public static final class LayoutRes {
        public static final int title_bar = R.layout.title_bar;
    }

    public static final class IdRes {
        public static final int title_bar_left_button = R.id.title_bar_left_button;
        public static final int title_bar_right_button = R.id.title_bar_right_button;
        public static final int title_bar_title = R.id.title_bar_title;
        public static final int title_bar_left_layout = R.id.title_bar_left_layout;
        public static final int title_bar_left_text = R.id.title_bar_left_text;
        public static final int title_bar_title_pro = R.id.title_bar_title_pro;
        public static final int pull_refresh_view = R.id.pull_refresh_view;
    }

    /**
     * Not every entry here is a drawable: title_bar_back_label is an R.string id and must be read
     * with getString.
     */
    public static final class DrawableRes {
        public static final int title_bar_back = R.drawable.title_bar_back;
        // the text beside the back icon
        public static final int title_bar_back_label = R.string.title_bar_back_label;
        public static final int title_bar_pro_icon = R.drawable.title_bar_pro_icon;
    }

    public static final class DimenIds {
        /**
         * Dimension ids, not pixel values; resolve them through Resources before use.
         */
        public static final int title_bar_button_padding = R.dimen.title_bar_button_padding;
        public static final int title_bar_title_text_size = R.dimen.title_bar_title_text_size;
    }

    public static final class ColorRes {
        /**
         * A colour resource id, not a packed colour value; resolve it before using it as a text
         * colour.
         */
        public static final int title_bar_title_color = R.color.title_bar_title_color;
    }
}
