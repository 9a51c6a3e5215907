package com.elmetia.observer;

import com.kryptanium.util.KTLog;
import com.elmetia.core.AppData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * An abstract observer class, It's used to stand for an observable type.
 */
abstract public class ObserverRegistry {
    /**
     * Raw list created on the first register; duplicates are allowed, so one listener added twice
     * is called twice.
     */
    private ArrayList observers;
    private ChangeEvent lastChange;
    /**
     * Per tag-class flag: 1 means a change is waiting for that tag, 0 means it was consumed.
     */
    private Hashtable<String, Integer> statusByKey = new Hashtable<String, Integer>();

    protected abstract void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget);

    /**
     * @return return the listeners class type
     */
    protected abstract Class getListenerType();

    /**
     * Register your listener of the observable type, ensure the proper time to register and unregister
     */
    public void register(Object listener) {
        // Runs before the null check, so passing null throws here.
        KTLog.d(getClass().getName(), "Register Observer: " + listener.getClass().getName());
        if (listener != null) {
            if (observers == null) {
                observers = new ArrayList();
            }
            observers.add(listener);
            // The listener's class becomes a tag that consumeChange can take changes for.
            statusByKey.putIfAbsent(listener.getClass().getName(), 0);
        }
    }

    /**
     * Unregister the listener.
     */
    public void unregister(Object listener) {
        if (listener != null) {
            if (observers != null) {
                observers.remove(listener);
            }
            KTLog.d(getClass().getName(), "Unregistered Observer: " + listener.getClass().getName());
        }
    }

    /**
     * Forgets the last change and all flags but keeps the registered observers.
     */
    public void clear() {
        lastChange = null;
        if (statusByKey != null) {
            statusByKey.clear();
        }
        if (observers != null) {
        }
        KTLog.d(getClass().getName(), "Unegistered All Observers");
    }

    /**
     * Notify all listeners the dispatching changes
     * 
     * @param changes the payload, do anything you want for your listeners
     */
    public void notifyChanges(ChangeEvent changes) {
        if (changes != null) {
            KTLog.d(getClass().getName(), "notifyChangesForAll:changes=" + changes);
            // Kept so tags can pick it up later through consumeChange.
            lastChange = changes;
            if (observers != null) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    Object listener = it.next();
                    // Only listeners of the subclass listener type are dispatched; others stay
                    // registered but are skipped.
                    if (getListenerType().isInstance(listener)) {
                        dispatchChange(changes, listener);
                    }
                }
            }

            // Every tag registered so far is flagged; a tag never registered gets null.
            Enumeration<String> e = statusByKey.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                statusByKey.put(key, 1);
                KTLog.d(getClass().getName(), "notifyChangesFor:" + key);
            }

            AppData.getInstance().notifyDataChanged();
        }
    }

    /**
     * Consumes the pending change recorded for the tag's class.
     * 
     * @param tag the tag to distinguish the listeners kind.
     * @return lastChange if the tag hasn't been consumed and lastChange exists.
     */
    public ChangeEvent consumeChange(Object tag) {
        if (tag != null) {
            String key = tag.getClass().getName();
            Integer status = statusByKey.get(key);
            // Consumes once per change: a second call for the same tag class returns null until
            // the next notify.
            if (status != null && status == 1) {
                statusByKey.put(key, 0);
                ChangeEvent change = lastChange;

                // lastChange is dropped only after every pending tag has consumed it.
                if (noPendingChanges()) {
                    lastChange = null;
                }
                return change;
            }
        }
        return null;
    }

    private boolean noPendingChanges() {
        Collection values = statusByKey.values();
        for (Object o : values) {
            int status = (Integer) o;
            if (status == 1) {
                return false;
            }
        }
        return true;
    }
}
