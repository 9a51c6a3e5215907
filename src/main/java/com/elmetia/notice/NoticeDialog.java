/*
 * Full-screen, transparent, title-less dialog that hosts a login notice and cannot be cancelled. A
 * back press closes the hosted LoginWidget instead of cancelling the dialog. Both the dismiss
 * listener and closeDialog clear NoticeManager.currentDialog, so the manager never keeps a closed
 * dialog.
 */
package com.elmetia.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;

import com.kryptanium.util.KTLog;
import com.elmetia.widget.LoginWidget;

/**
 * 通知弹窗显示类
 */
public class NoticeDialog extends Dialog {
	private LoginWidget widget;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				NoticeManager.currentDialog = null;
				
			}
		});
	
	}


	public NoticeDialog(Context context, LoginWidget widget) {
		super(context);
		Window window = getWindow();
		// requestFeature has to run before any content is set, which is why it happens here in the
		// constructor.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		Display display = window.getWindowManager().getDefaultDisplay();
		window.setLayout(display.getWidth(), display.getHeight());
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		this.widget = widget;
	}
	

	@Override
	public void onBackPressed() {
		widget.close(getContext());
	}
	
	public void closeDialog(Context context) {
	    KTLog.v(getClass().getSimpleName(), "close");
	    if(this.isShowing()){
	        dismiss();
	    }
	    // Cleared even when the dialog is not showing, because then no dismiss, and so no dismiss
	    // listener, runs.
	    NoticeManager.currentDialog = null;
	}

}
