/*
 * Gives the register pages one place for their layouts, view ids, drawable and strings. Each
 * constant copies an id from the generated R class, so the pages refer to KTRes, and pointing a
 * name at another resource changes every page that uses it.
 */
package com.elmetia.res;

/**
 * Resource ids of the register pages.
 */
public final class KTRes {

    public static final class LayoutRes {
        public static final int registerPage = R.layout.register_page;
        public static final int snsRegisterPage = R.layout.sns_register_page;
    }

    public static final class IdRes {
        public static final int registerButton = R.id.registerButton;
        public static final int loginButton = R.id.loginButton;
        public static final int backToLogin = R.id.backToLogin;
        public static final int termsText = R.id.termsText;
        public static final int nicknameInput = R.id.nicknameInput;
        public static final int passwordInput = R.id.passwordInput;
        public static final int logo = R.id.logo;
        public static final int snsRegisterButton = R.id.snsRegisterButton;
        public static final int snsNicknameInput = R.id.snsNicknameInput;
        public static final int snsTermsText = R.id.snsTermsText;
    }

    public static final class DrawableRes {
        /**
         * A drawable id only; which view shows it is decided by the pages that use it.
         */
        public static final int customSkinLogo = R.drawable.custom_skin_logo;
    }

    public static final class StringRes {
        public static final int registerSuccess = R.string.registerSuccess;
        public static final int invalidPassword = R.string.password_invalid;
        public static final int termsFullText = R.string.termsFullText;
        /**
         * TermsController also uses this string as its title, so changing it changes that page's
         * title too.
         */
        public static final int termsLinkText = R.string.termsLinkText;
        // no placeholders: one caller formats it with (2, 30), the other does not
        public static final int nicknameHint = R.string.nicknameHint;
        public static final int passwordHint = R.string.passwordHint;
        /**
         * LoginPage shows this toast when the nickname field is empty, before any request is sent.
         */
        public static final int nicknameEmpty = R.string.nickname_empty;
        /**
         * LoginPage shows this toast when the password field is empty.
         */
        public static final int passwordEmpty = R.string.password_empty;
        public static final int nicknameLengthInvalid = R.string.nicknameLengthInvalid;
        public static final int passwordLengthRange = R.string.password_length_format;
        public static final int registerTitle = R.string.registerTitle;
        /**
         * Points at the same string as nicknameEmpty, so both names give one message; changing one
         * id alone makes them differ.
         */
        public static final int nicknameRequired = R.string.nickname_empty;
        public static final int nicknameInvalidChars = R.string.nicknameInvalidChars;
        public static final int snsRegisterTitle = R.string.snsRegisterTitle;
    }
}
