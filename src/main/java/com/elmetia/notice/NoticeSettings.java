/*
 * Per-login options that NoticeManager passes to showNotice and its close handlers.
 */
package com.elmetia.notice;

import com.elmetia.open.KTAccountManager;

public class NoticeSettings {
	public boolean showCloseButton = true;
	public boolean dismissable;
	public NoticeDialog dialog;
	public KTAccountManager.KTLoginListener listener;
	public int skin;
}
