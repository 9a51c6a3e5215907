/*
 * Follows the game's activities through lifecycle callbacks registered on the Application of the
 * activity given to start. Created activities join a list, a resumed one becomes current, and a
 * destroyed one leaves the list. start sets the current activity directly, so it must run before
 * anything asks for it. getRootView prefers the login widget's view while it is showing, and
 * dismiss hands closing to LoginLauncher.
 */
package com.elmetia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.elmetia.account.LoginLauncher;
import com.elmetia.widget.LoginWidget;

import java.util.ArrayList;

/**
 * Keeps the current activity and the activities created since start. The activity given to start
 * is current but not tracked, so closeAll leaves the game's own screen open.
 */
public class ActivityTracker {
    private static Activity currentActivity;
    /**
     * Kept in creation order without duplicates; its last element is the fallback current
     * activity.
     */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();
    private static Application registeredApp;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (currentActivity == activity) {
                // For example, with [A, B] and B current, destroying B makes A current; an empty
                // list gives null, even if the activity given to start is still open.
                currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            }
        }
    };

    public static void start(Activity activity) {
        currentActivity = activity;
        Application app = activity.getApplication();
        // Registers only when the Application changes, so repeated starts never add the callbacks
        // twice; the old Application's registration is removed first.
        if (app != null && app != registeredApp) {
            if (registeredApp != null) {
                registeredApp.unregisterActivityLifecycleCallbacks(callbacks);
            }
            app.registerActivityLifecycleCallbacks(callbacks);
            registeredApp = app;
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The SDK's screen while it is shown, else the current activity's content view, or null when
     * there is no current activity.
     */
    public static ViewGroup getRootView() {
        LoginWidget widget = LoginLauncher.getLoginWidget();
        if (widget != null && widget.isShowing()) {
            return (ViewGroup) widget.getView();
        }
        // The content view is taken from the current activity, so this depends on start or a
        // resume having set one.
        return currentActivity != null ? (ViewGroup) currentActivity.findViewById(android.R.id.content) : null;
    }

    public static void closeAll() {
        // Iterates over a copy so a removal by onActivityDestroyed cannot disturb the loop.
        ArrayList<Activity> list = new ArrayList<Activity>(activities);
        for (Activity activity : list) {
            activity.finish();
        }
    }

    /**
     * Closes the SDK's screen.
     */
    public static void dismiss() {
        LoginLauncher.clearLoginWidget();
    }
}
