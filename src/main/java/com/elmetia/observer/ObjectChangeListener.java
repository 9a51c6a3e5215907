/*
 * Callback for the outcome of an operation: a success flag, an int key and a result object.
 */
package com.elmetia.observer;

public interface ObjectChangeListener {
    public void onChanged(boolean success, int key, Object object);
}
