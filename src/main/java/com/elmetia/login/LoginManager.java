package com.elmetia.login;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.notification.NotificationCenter;
import com.elmetia.core.AppData;
import com.elmetia.data.UserModel;
import com.elmetia.observer.UserManager;

/**
 * Holds the logged-in user. UserManager reads and sets the user here and tells its own
 * listeners.
 */
public class LoginManager {
    private static final int SKIN_INPUT_BACKGROUND = Color.rgb(0xF2, 0xF2, 0xF2);
    private static final int SKIN_ACCENT = Color.rgb(0x2E, 0x7D, 0x32);

    private static UserModel currentUser;

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * @return the logged-in user, or null
     */
    public static UserModel getCurrentUser() {
        return currentUser;
    }

    /**
     * Posts "elmetia.notification.account.login" (object = the user) only when a user logs in
     * or another user takes the place, and "elmetia.notification.account.logout" when the user
     * goes. Setting the same user again (a profile edit, UserManager answering the login
     * notification) posts nothing, so the two never loop.
     */
    public static void setCurrentUser(UserModel user) {
        // The old user is read before the field changes, so a switch of user can be told apart
        // from setting the same one again.
        UserModel previous = currentUser;
        currentUser = user;
        if (user != null) {
            // Users are compared by userId, not by object. A fresh UserModel for the same id posts
            // nothing, and TextUtils.equals counts two null ids as equal.
            if (previous == null || !TextUtils.equals(previous.userId, user.userId)) {
                NotificationCenter.post("elmetia.notification.account.login", user);
            }
        } else if (previous != null) {
            NotificationCenter.post("elmetia.notification.account.logout", null);
        }
    }

    /**
     * Clears the user; UserManager's login listeners hear false and the logout notification is
     * posted.
     */
    public static void logout() {
        // UserManager is told first, then AppData is cleared; the logout notification comes from
        // setCurrentUser(null) seeing a previous user.
        UserManager.getInstance().applyUser(null);
        AppData.getInstance().setCurrentUser(null);
    }

    /**
     * Restyles one view of a login page for skin 1 (the pages call it for that skin only). kind: 0
     * an input, 1 the register button, 2 the terms text, 3 the login button.
     */
    public static void applyStyle(Context context, View view, int skinId, int kind) {
        // A null view is ignored, so pages can pass optional views unchecked.
        if (view == null) {
            return;
        }
        switch (kind) {
            case 0:
                view.setBackgroundColor(SKIN_INPUT_BACKGROUND);
                break;
            case 1:
            case 3:
                view.setBackgroundColor(SKIN_ACCENT);
                // Text colour is set only on TextViews; Button is a TextView, so buttons get white
                // text.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.WHITE);
                }
                break;
            case 2:
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(SKIN_ACCENT);
                }
                break;
            default:
                break;
        }
    }
}
