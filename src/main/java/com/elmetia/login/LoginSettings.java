package com.elmetia.login;

import com.elmetia.open.KTAccountManager;

/**
 * Options of one login screen, passed from page to page.
 */
public class LoginSettings {
    /** Whether the user may close the login without logging in. */
    public boolean canClose;
    /** The game's listener, told the login's result. */
    public KTAccountManager.KTLoginListener loginListener;
    /**
     * Like every field here, these start at false and 0, so a new instance is not closable, not
     * forced and not restyled.
     */
    public boolean silent;
    public int loginIconType;
    /** Set when the user asked for the login page from the message center. */
    public boolean loginRequested;
    /** Set when a login is required to go on (a reward claim, a logout). */
    public boolean forceLogin;
    /** 1 restyles the login pages; any other value keeps the layouts' look. */
    public int skinId;
}
