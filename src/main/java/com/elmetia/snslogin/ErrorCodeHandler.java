package com.elmetia.snslogin;

import android.content.Context;

import com.kryptanium.notification.NotificationCenter;

/**
 * Handles the error codes that mean a login is needed: the server refused the user token
 * (150101, 150102, 150104) or no user is logged in (11101). It posts
 * "com.elmetia.notification.usertoken.expired", whose observers ask the user to log in again.
 * Both kinds of login (own account or SNS) need a fresh login, so isLocalLogin does not change the
 * handling.
 */
public class ErrorCodeHandler {

    /**
     * Returns true when the code was handled.
     */
    public static boolean handle(Context context, int code, boolean isLocalLogin) {
        // Unlisted codes return false and post nothing, which leaves the error to the caller.
        switch (code) {
            case 150101:
            case 150102:
            case 150104:
            case 11101:
                // The null payload carries no code, so all four codes look the same to observers.
                NotificationCenter.post("com.elmetia.notification.usertoken.expired", null);
                return true;
            default:
                return false;
        }
    }
}
