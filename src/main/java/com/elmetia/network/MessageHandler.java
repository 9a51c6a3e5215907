/*
 * Callback ManagerHub runs on the main thread with the posted message.
 */
package com.elmetia.network;

import android.os.Message;

public interface MessageHandler {
	public void handleMessage(Message msg);
}
