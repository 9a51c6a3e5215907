/*
 * Callback contract that receives one key and its value per call.
 */
package com.elmetia.callback;

public interface KeyValueListener {
	public void onKeyValue(String key, String value);
}
