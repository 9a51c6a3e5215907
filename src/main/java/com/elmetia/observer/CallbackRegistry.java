/*
 * Lazy singleton registry for SimpleListener objects, a marker interface with no methods.
 * dispatchChange is empty, so a notification runs no listener code and changes only the inherited
 * pending-change state.
 */
package com.elmetia.observer;

public class CallbackRegistry extends ObserverRegistry {
	public interface SimpleListener {
	}

	private static CallbackRegistry instance;

	private CallbackRegistry() {
		super();
	}

	public static CallbackRegistry getInstance() {
		if (instance == null) {
			instance = new CallbackRegistry();
		}
		return instance;
	}

	public void addListener(SimpleListener listener) {
		register(listener);
	}

	@Override
	protected Class getListenerType() {
		return SimpleListener.class;
	}

	@Override
	protected void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget) {

	}
}
