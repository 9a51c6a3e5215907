// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * The one notification center. Observers register for a name; post hands a KTNotification as
 * the data of Observer.update(null, data) to every observer of that name, at once on the
 * posting thread. The members are static; getInstance() gives the same center for callers that
 * go through an instance.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();
    private static final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /** Registers observer for name; a second registration of the same pair is ignored. */
    public static void addObserver(Observer observer, String name) {
        synchronized (observers) {
            List<Observer> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<Observer>();
                observers.put(name, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /** Removes observer from every name; an observer never registered is fine. */
    public static void removeObserver(Observer observer) {
        synchronized (observers) {
            for (List<Observer> list : observers.values()) {
                list.remove(observer);
            }
        }
    }

    /** Delivers a KTNotification(name, object) to the observers of name. */
    public static void post(String name, Object object) {
        List<Observer> targets;
        synchronized (observers) {
            List<Observer> list = observers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            // A copy, so observers may add or remove themselves while being told.
            targets = new ArrayList<Observer>(list);
        }
        KTNotification notification = new KTNotification(name, object);
        for (Observer observer : targets) {
            observer.update(null, notification);
        }
    }
}
