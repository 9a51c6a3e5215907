/*
 * Holds one process-wide hub that keeps named Destroyable objects and runs callbacks on the main
 * thread. init replaces any earlier hub and destroys everything that hub had registered, so
 * getInstance returns null before init and after release. send and sendDelayed wrap the callback
 * in a PendingMessage and post it to a Handler on the context's main looper, where handleMessage
 * unwraps it and calls the listener.
 */
package com.elmetia.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.kryptanium.base.context.ContextHolder;
import com.kryptanium.util.KTLog;

import java.util.concurrent.ConcurrentHashMap;

public class ManagerHub {
	private static ManagerHub instance;
	private ConcurrentHashMap<String, Destroyable> managers;
	private Context context;

	public static void init(Context context) {
        ContextHolder.init(context);
		if (instance != null) {
			instance.release();
		}
		instance = new ManagerHub(context);
	}

	public static ManagerHub getInstance() {
		return instance;
	}

	private ManagerHub(Context context) {
		this.context = context;
		this.managers = new ConcurrentHashMap<String, Destroyable>();
		
		this.handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					if (msg.obj != null && msg.obj instanceof PendingMessage) {
						PendingMessage handlerMessage = (PendingMessage) msg.obj;
						// The wrapped Message is passed on as given, so it is null for callbacks
						// posted through send.
						handlerMessage.listener.handleMessage(handlerMessage.message);
					} 
				}
			}
		};
	}
	
	private Handler handler;

	private class PendingMessage {
		Message message;
		MessageHandler listener;

		public PendingMessage(Message msg, MessageHandler listener) {
			this.message = msg;
			this.listener = listener;
		}
	}

	void sendDelayed(Message msg, long delay, MessageHandler listener) {
		Message newMsg = new Message();
		PendingMessage handlerMsg = new PendingMessage(msg, listener);
		newMsg.obj = handlerMsg;
		// A delay of zero or less posts at once, while 200 waits about 200 ms before the callback
		// runs.
		if (delay > 0) {
			this.handler.sendMessageDelayed(newMsg, delay);
		} else {
			this.handler.sendMessage(newMsg);
		}
	}

	public void send(MessageHandler listener) {
		this.sendDelayed(null, 0, listener);
	}

	public void register(String className, Destroyable manager) {
		// After release the map is null, so later registrations are dropped without error, and a
		// repeated name replaces the earlier manager.
		if (managers != null) {
			if (className != null && manager != null) {
				managers.put(className, manager);
			}
		} 
	}

	private void destroyAll() {
		if (this.managers != null) {
			// Iterates a copy taken up front, so managers added while destroy() runs are not
			// destroyed, and the clear() below then drops them.
			Destroyable[] snapshot = managers.values().toArray(new Destroyable[0]);
			for (int i = 0; i < snapshot.length; i++) {
				if (snapshot[i] != null) {
					KTLog.d("YoSDKManage", snapshot[i].toString() + " destroy");
					snapshot[i].destroy();
				}
			}
			this.managers.clear();
			this.managers = null;
		}
	}

	public void release() {
		destroyAll();
		instance = null;
	}
}
