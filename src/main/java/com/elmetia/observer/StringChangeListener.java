/*
 * Callback for the outcome of an operation: a success flag, an int key and a String result.
 */
package com.elmetia.observer;

public interface StringChangeListener {

    public void onChanged(boolean success, int key, String result);
}
