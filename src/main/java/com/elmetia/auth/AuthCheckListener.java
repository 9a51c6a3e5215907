/*
 * Wraps a ResponseListener so that a failed response with one of three listed error codes goes to
 * onAuthExpired instead of the wrapped listener. Every other response, successful or failed, is
 * forwarded unchanged when a listener is set.
 */
package com.elmetia.auth;

import com.kryptanium.util.KTLog;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;

public class AuthCheckListener implements ResponseListener {

	private Object page;
	private ResponseListener listener;
	
	public AuthCheckListener(Object page, ResponseListener listener) {
		this.listener = listener;
		this.page = page;
	}
	
	@Override
	public void onResponse(Response responseObject) {
		if (!responseObject.isSuccess()) {
			KTLog.e("YpAuthCheckListener", "onKTNetRequestComplete failed, errorCode = " + responseObject.getErrorCode());
			// A response with one of these codes never reaches the wrapped listener.
			if (responseObject.getErrorCode() == 150104
					|| responseObject.getErrorCode() == 150102
					|| responseObject.getErrorCode() == 150101) {
				onAuthExpired();
				return;
			}
		}
		if (listener != null) {
			listener.onResponse(responseObject);
		}
	}

	/**
	 * Empty here, so an expired response is dropped unless a subclass overrides this method.
	 */
	public void onAuthExpired() {
		
	}
}
