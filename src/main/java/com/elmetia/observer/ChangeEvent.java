/*
 * Mutable event handed to observers: a login flag and an arbitrary payload, plus one lazily
 * created shared default instance.
 */
package com.elmetia.observer;

public class ChangeEvent {
	public boolean loggedIn;

	private static ChangeEvent instance;
	public Object payload;

	public static ChangeEvent getInstance() {
		if (instance == null) {
			instance = new ChangeEvent();
		}
		return instance;
	}
}
