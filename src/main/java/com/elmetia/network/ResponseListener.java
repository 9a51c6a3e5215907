/*
 * Callback that receives a finished Response from ResponseDispatcher.
 */
package com.elmetia.network;

public interface ResponseListener {
	public void onResponse(Response response);
}
