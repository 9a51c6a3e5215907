/*
 * Lazy singleton that tracks login state through LoginManager and tells LoginListener observers
 * when a user is set or cleared. It also acts as a java.util.Observer: a notification named for
 * account login carries a UserModel, which update passes to applyUser. applyUser stores the user
 * and, on logout, resets a cached friendship-request count to "0". It then broadcasts whether a
 * user is now present.
 */
package com.elmetia.observer;

import com.kryptanium.notification.KTNotification;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.LocalStorage;
import com.elmetia.core.AppContext;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginManager;

import java.util.Observable;
import java.util.Observer;

public class UserManager extends ObserverRegistry implements Observer{
    public interface LoginListener {
        public boolean onLoginChanged(boolean isLoggedIn);
    }

    private static UserManager instance;

    private UserManager() {
        super();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Unlike applyUser, this stores the user without resetting cached data or notifying listeners.
     */
    public void setCurrentUser(UserModel model) {
        LoginManager.setCurrentUser(model);
    }
    
    /**
     * @param user : current user
     */
    public synchronized void applyUser(UserModel user) {
        // A null user means logged out: the count is reset and listeners receive loggedIn false.
        KTLog.v("YpUserManage", "setCurUser:" + user);
        LoginManager.setCurrentUser(user);
        if (user == null) {
            LocalStorage.putString(AppContext.getContext(), "rms_community_datacache_type", "rms_community_datacache_name_friendship_request_count", "0");
        }
        notifyLoginChanged(user != null);
    }

    /**
     * @return the current user, or null if no user is logged in
     */
    public UserModel getCurrentUser() {

        return LoginManager.getCurrentUser();
    }

    public void addListener(LoginListener listener) {
        register(listener);
    }

    private void notifyLoginChanged(boolean isLoggedIn) {
        // Each call builds a new event, so the shared default instance is never altered here.
        ChangeEvent changes = new ChangeEvent();
        changes.loggedIn = isLoggedIn;
        super.notifyChanges(changes);
    }

    /**
     * Never returns null; having no user, or a user without a token, gives an empty string.
     */
    public String getToken() {
        String userToken = "";
        if (getCurrentUser() == null) {
            userToken = "";
        } else {
            userToken = getCurrentUser().userToken;
            if (userToken == null) {
                userToken = "";
            }
        }
        return userToken;
    }

    /**
     * Logs out the current user
     */
    public void logout() {
        // All SNS sessions are logged out before the local LoginManager session.
        KTSNS.logoutAll(AppContext.getContext());
        LoginManager.logout();
    }

    @Override
    protected Class getListenerType() {
        return LoginListener.class;
    }

    @Override
    protected void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget) {
        LoginListener loginListener = (LoginListener) dispatchTarget;
        // Only the loggedIn flag reaches listeners, and the boolean they return is ignored.
        loginListener.onLoginChanged(changeEvent.loggedIn);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast before the null check; a notification with any other name is ignored.
        KTNotification notification = (KTNotification) data;
        if (notification == null) {
            return;
        }
        if ("elmetia.notification.account.login".equals(notification.name)) {
            UserModel user = (UserModel) notification.object;
            applyUser(user);
        }
    }
}
