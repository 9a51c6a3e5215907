/*
 * Lazy singleton registry whose EventHandler observers take no event data; dispatchChange calls
 * onEvent and ignores its result.
 */
package com.elmetia.observer;

public class EventRegistry extends ObserverRegistry {
	public interface EventHandler {
		public boolean onEvent();
	}

	private static EventRegistry instance;

	private EventRegistry() {
		super();
	}

	public static EventRegistry getInstance() {
		if (instance == null) {
			instance = new EventRegistry();
		}
		return instance;
	}

	public void addListener(EventHandler listener) {
		register(listener);
	}

	/**
	 * Passes the shared default ChangeEvent because the inherited notifyChanges ignores null;
	 * handlers never see the event.
	 */
	public void notifyEmpty() {
		super.notifyChanges(ChangeEvent.getInstance());
	}

	@Override
	protected Class getListenerType() {
		return EventHandler.class;
	}

	@Override
	protected void dispatchChange(ChangeEvent changeEvent, Object dispatchTarget) {
		EventHandler listener = (EventHandler) dispatchTarget;
		listener.onEvent();
	}
}
