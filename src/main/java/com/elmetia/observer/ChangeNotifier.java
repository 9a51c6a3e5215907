/*
 * Lazy singleton registry that passes each notified ChangeEvent to its ChangeListener observers
 * through onChange. The boolean that onChange returns is ignored.
 */
package com.elmetia.observer;

public class ChangeNotifier extends ObserverRegistry {
    private static ChangeNotifier instance;

    public interface ChangeListener {
        public boolean onChange(ChangeEvent changeEvent);
    }

    private ChangeNotifier() {
        super();
    }

    public static ChangeNotifier getInstance() {
        if (instance == null) {
            instance = new ChangeNotifier();
        }
        return instance;
    }

    public void addListener(ChangeListener listener) {
        register(listener);
    }

    /**
     * Sends the shared default ChangeEvent, so every listener sees the same object, along with any
     * fields set on it earlier.
     */
    public void notifyEmpty() {
        super.notifyChanges(ChangeEvent.getInstance());
    }

    /**
     * A null argument falls back to that shared default, because the inherited notifyChanges does
     * nothing with a null event.
     */
    public void notifyChange(ChangeEvent changes) {
        if (changes == null) {
            changes = ChangeEvent.getInstance();
        }
        super.notifyChanges(changes);
    }

    @Override
    protected Class getListenerType() {
        return ChangeListener.class;
    }

    @Override
    protected void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget) {
        ChangeListener listener = (ChangeListener) dispatchTarget;
        listener.onChange(changeEvent);
    }
}
