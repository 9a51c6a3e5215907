/*
 * Groups the ids of the profile edit form, the image preview and the notice page by kind of
 * resource. Each constant copies a field of the R class in this package, com.elmetia.resource, not
 * com.elmetia.res.R, which the other resource tables import. Most constants keep the name of their
 * R entry, including the upper-case ones. NOTICE_SUBMIT_RECOMMEND is the exception: it copies a
 * string under a different name. Several strings here are also copied by other tables, so one text
 * edit can show up in several places.
 */
package com.elmetia.resource;

/**
 * Resource ids of the profile edit form, the image preview and the notice page.
 */
public final class Res {

    public static final class StyleRes {
        /**
         * Same style name that values.StyleRes.loadingTheme takes from com.elmetia.res.R; here it
         * comes from this package's R instead.
         */
        public static final int page_dialog = R.style.page_dialog;
    }

    public static final class LayoutRes {
        public static final int edit_user_profile = R.layout.edit_user_profile;
        public static final int image_preview = R.layout.image_preview;
        /**
         * The only upper-case layout constant; it copies the lower-case ct_notice_view layout.
         */
        public static final int CT_NOTICE_VIEW = R.layout.ct_notice_view;
    }

    public static final class IdRes {
        public static final int primary_input = R.id.primary_input;
        public static final int secondary_input = R.id.secondary_input;
        public static final int submit_button = R.id.submit_button;
        public static final int message_view = R.id.message_view;
        public static final int secondary_row = R.id.secondary_row;
        public static final int move_image = R.id.move_image;
        public static final int CT_NOTICE_TOP_PICTURE = R.id.CT_NOTICE_TOP_PICTURE;
        public static final int CT_NOTICE_MAIN_TITLE = R.id.CT_NOTICE_MAIN_TITLE;
        public static final int CT_NOTICE_MAIN_TEXT = R.id.CT_NOTICE_MAIN_TEXT;
        public static final int CT_NOTICE_ACTION_NOW = R.id.CT_NOTICE_ACTION_NOW;
        public static final int CT_NOTICE_BOTTOM_LAYOUT = R.id.CT_NOTICE_BOTTOM_LAYOUT;
        public static final int CT_NOTICE_BOTTOM_TITLE = R.id.CT_NOTICE_BOTTOM_TITLE;
        public static final int CT_NOTICE_BOTTOM_GALLERY = R.id.CT_NOTICE_BOTTOM_GALLERY;
        public static final int CT_NOTICE_SUBMIT_LAYOUT = R.id.CT_NOTICE_SUBMIT_LAYOUT;
        public static final int CT_NOTICE_SUBMIT_OK_LAYOUT = R.id.CT_NOTICE_SUBMIT_OK_LAYOUT;
        public static final int CT_NOTICE_MAIN_LAYOUT = R.id.CT_NOTICE_MAIN_LAYOUT;
    }

    public static final class DimenIds {
        /**
         * These are dimension ids, not pixel values; they must be resolved through Resources
         * before being used as sizes.
         */
        public static final int CT_NOTICE_PICTURE_MARGIN_LEFT = R.dimen.CT_NOTICE_PICTURE_MARGIN_LEFT;
        public static final int CT_NOTICE_PICTURE_MARGIN_TOP = R.dimen.CT_NOTICE_PICTURE_MARGIN_TOP;
        public static final int CT_NOTICE_PICTURE_WIDTH = R.dimen.CT_NOTICE_PICTURE_WIDTH;
        public static final int CT_NOTICE_CONTENT_WIDTH = R.dimen.CT_NOTICE_CONTENT_WIDTH;
        public static final int CT_NOTICE_CONTENT_MARGIN_LEFT = R.dimen.CT_NOTICE_CONTENT_MARGIN_LEFT;
        public static final int CT_NOTICE_CONTENT_MARGIN_TOP = R.dimen.CT_NOTICE_CONTENT_MARGIN_TOP;
        public static final int CT_NOTICE_CONTENT_MARGIN_RIGHT = R.dimen.CT_NOTICE_CONTENT_MARGIN_RIGHT;
        /**
         * CT_FRIEND_LIST_SPACING is the same dimension entry that
         * sdk.res.DimenIds.friendItemPaddingRight copies through com.elmetia.res.R.
         */
        public static final int CT_FRIEND_LIST_SPACING = R.dimen.CT_FRIEND_LIST_SPACING;
        public static final int CT_FRIEND_LIST_COLUMN_WIDTH = R.dimen.CT_FRIEND_LIST_COLUMN_WIDTH;
    }

    public static final class StringRes {
        public static final int nickname_message = R.string.nickname_message;
        public static final int nickname_title = R.string.nickname_title;
        public static final int nickname_hint_format = R.string.nickname_hint_format;
        /**
         * Same entry name as res.Res.StringRes.modify_success.
         */
        public static final int modify_success = R.string.modify_success;
        /**
         * error_restricted_until and error_restricted are also copied by sdk.res.StringRes, as
         * accountRestrictedUntil and accountRestricted, and the former by res.Res as
         * account_banned_until.
         */
        public static final int error_restricted_until = R.string.error_restricted_until;
        public static final int error_restricted = R.string.error_restricted;
        public static final int change_password_title = R.string.change_password_title;
        public static final int current_password_hint = R.string.current_password_hint;
        public static final int new_password_hint = R.string.new_password_hint;
        public static final int password_error = R.string.password_error;
        /**
         * email_title also backs res.Res.StringRes.email_bind_label.
         */
        public static final int email_title = R.string.email_title;
        public static final int email_session_message = R.string.email_session_message;
        public static final int email_default_message = R.string.email_default_message;
        public static final int email_hint = R.string.email_hint;
        public static final int email_password_hint = R.string.email_password_hint;
        public static final int email_success = R.string.email_success;
        public static final int set_password_title = R.string.set_password_title;
        public static final int set_password_success = R.string.set_password_success;
        public static final int email_invalid = R.string.email_invalid;
        public static final int nickname_empty = R.string.nickname_empty;
        public static final int password_empty = R.string.password_empty;
        public static final int password_length_format = R.string.password_length_format;
        public static final int password_invalid = R.string.password_invalid;
        public static final int RECOMMEND_FRIEND = R.string.RECOMMEND_FRIEND;
        public static final int ERROR_NEED_BIND = R.string.ERROR_NEED_BIND;
        public static final int ERROR_GIFT_CONSECUTIVE = R.string.ERROR_GIFT_CONSECUTIVE;
        public static final int NOTICE_DOWN_APP = R.string.NOTICE_DOWN_APP;
        public static final int ENTER_GAME = R.string.ENTER_GAME;
        /**
         * Copies claimReward, which sdk.res.StringRes also exposes as claimReward, so both
         * constants show one shared text.
         */
        public static final int NOTICE_SUBMIT_RECOMMEND = R.string.claimReward;
        public static final int SHOW_NOW = R.string.SHOW_NOW;
        public static final int SHARE_LOGIN_SUCCESS = R.string.SHARE_LOGIN_SUCCESS;
        public static final int SHARE_LOGIN_FAILED = R.string.SHARE_LOGIN_FAILED;
        public static final int ERROR_USER_NEED_LOGIN = R.string.ERROR_USER_NEED_LOGIN;
    }
}
