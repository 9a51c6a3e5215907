/*
 * Maps the profile and description pages' resource names onto the generated R ids, with one nested
 * class per kind of resource, so callers use these names instead of R directly. Each constant
 * copies one R field. Several constant names differ from the R entry they copy, so when renaming a
 * resource, search by the right-hand side.
 */
package com.elmetia.res;

/**
 * Resource ids of the user profile and description pages.
 */
public final class Res {

    public static final class LayoutRes {
        /**
         * Points at the described_tip_page layout; there is no layout called description_page.
         */
        public static final int description_page = R.layout.described_tip_page;
        public static final int user_profile_page = R.layout.user_profile_page;
        // passed on as the theme of the logout confirmation alert
        public static final int logout_confirm_dialog = R.style.logout_confirm_dialog;
    }

    public static final class IdRes {
        /**
         * Copies R.id.describe_text, so the constant's name and the view id differ.
         */
        public static final int description_text = R.id.describe_text;
        public static final int logout_layout = R.id.logout_layout;
        public static final int nickname_arrow = R.id.nickname_arrow;
        public static final int username_layout = R.id.username_layout;
        public static final int username_text = R.id.username_text;
        public static final int nickname_text = R.id.nickname_text;
        public static final int gender_text = R.id.gender_text;
        public static final int gender_layout = R.id.gender_layout;
        public static final int privacy_policy_layout = R.id.privacy_policy_layout;
        public static final int password_status_text = R.id.password_status_text;
        public static final int email_status_text = R.id.email_status_text;
        public static final int email_flag_layout = R.id.email_flag_layout;
        public static final int email_action_text = R.id.email_action_text;
        public static final int avatar_image = R.id.avatar_image;
        public static final int message_notify_checkbox = R.id.message_notify_checkbox;
        public static final int avatar_layout = R.id.avatar_layout;
        public static final int password_layout = R.id.password_layout;
        public static final int email_layout = R.id.email_layout;
        public static final int profile_item = R.id.profile_item;
        public static final int account_item = R.id.account_item;
        public static final int nickname_layout = R.id.nickname_layout;
        public static final int root_container = R.id.root_container;
    }

    public static final class DrawableRes {
        public static final int default_avatar = R.drawable.default_avatar;
    }

    public static final class StringRes {
        /**
         * These three gender texts are the same R strings that ActionSheet reads directly for its
         * sheet items.
         */
        public static final int gender_male = R.string.gender_male;
        public static final int gender_female = R.string.gender_female;
        public static final int not_set = R.string.not_set;
        public static final int password_set = R.string.password_set;
        public static final int email_action_label = R.string.email_action_label;
        public static final int email_not_bound = R.string.email_not_bound;
        /**
         * Shares the email_title string with resource.Res.StringRes.email_title, so editing that
         * text changes both this binding label and the email form title.
         */
        public static final int email_bind_label = R.string.email_title;
        public static final int user_profile_title = R.string.user_profile_title;
        /**
         * Same R entry name as resource.Res.StringRes.modify_success.
         */
        public static final int modify_success = R.string.modify_success;
        public static final int account_banned_forever = R.string.account_banned_forever;
        /**
         * Copies error_restricted_until, which resource.Res also exposes as error_restricted_until
         * and sdk.res.StringRes as accountRestrictedUntil; a change to that string reaches all
         * three.
         */
        public static final int account_banned_until = R.string.error_restricted_until;
        public static final int upload_avatar_failed = R.string.upload_avatar_failed;
        public static final int logout_confirm_message = R.string.logout_confirm_message;
        /**
         * The OK text is the general log_out string, not a string made only for this dialog.
         */
        public static final int logout_confirm_ok = R.string.log_out;
        public static final int logout_confirm_cancel = R.string.logout_confirm_cancel;
    }
}
