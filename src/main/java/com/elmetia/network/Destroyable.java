/*
 * Contract for objects that ManagerHub tears down when released.
 */
package com.elmetia.network;

public interface Destroyable {
	public void destroy();
}
