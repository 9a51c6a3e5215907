/*
 * Passes a response to a listener and skips a null listener.
 */
package com.elmetia.network;

public class ResponseDispatcher {
	public static void dispatch(Response responseObject,
			ResponseListener listener) {
		if(listener != null){
			listener.onResponse(responseObject);
		}
	}
}
