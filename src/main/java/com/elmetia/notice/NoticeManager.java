/*
 * Shows queued login notices one at a time in a full-screen NoticeDialog that hosts a shared
 * LoginWidget, keeping all state in static fields. login takes the last entry of
 * AppData.loginNotices and posts a message so that showNotice runs on the main thread. Closing a
 * notice reports a cancel to the listener, then either starts the next queued notice or clears the
 * queue and pushes the last pending notice. An observer registered at class load resets everything
 * about 50 ms after an activity-resume or SNS login-result notification, but only while a login is
 * in progress.
 */
package com.elmetia.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kryptanium.notification.KTNotification;
import com.kryptanium.notification.NotificationCenter;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.NotificationMessage;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.NoticeView;
import com.elmetia.resource.R;
import com.elmetia.widget.LoginWidget;

import java.util.Observable;
import java.util.Observer;

/**
 * 通知管理类
 */
public class NoticeManager {
	private static NotificationMessage currentNotice;
	private static LoginWidget noticeWidget;
	/**
	 * Package-visible so that NoticeDialog can clear it when it is dismissed.
	 */
	static NoticeDialog currentDialog;
	public static boolean loginInProgress = false;
	/**
	 * Only values above 0 let a close handler start the next queued notice.
	 */
	private static int loginStackDepth=1;
	
	/**
	 * Each call builds a new main-looper Handler. What 0 shows the NoticeSettings carried in obj,
	 * and what 1 resets only while a login is still marked in progress.
	 */
	private static Handler createMessageHandler(){
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
            	switch (msg.what) {
				case 0:
					showNotice((NoticeSettings)msg.obj);
					break;
				case 1:
					if(loginInProgress){
                        reset();
                        loginInProgress = false;
                        AppContext.onResume();
                    }
					break;
				default:
					break;
				}
                return false;
            }

        });
		return handler;
	}

	/**
	 * Created lazily; reset() nulls it, so the next notice gets a fresh widget.
	 */
	public synchronized static LoginWidget getWidget() {
		if (noticeWidget == null) {
			noticeWidget = new LoginWidget(AppContext.getContext());
		}
		return noticeWidget;
	}
	
	static {
		Observer observer = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				if(data != null && data instanceof KTNotification){
					KTNotification notification = (KTNotification) data;
					if("elmetia.notification.core.activity.resume".equals(notification.name) || "elmetia.notification.login.sns.result".equals(notification.name)){
						 // Posting with a 50 ms delay on the main thread makes the reset run after
						 // messages already queued there.
						 createMessageHandler().sendEmptyMessageDelayed(1, 50);
					}
				}
			}
		};
		NotificationCenter.getInstance().addObserver(observer,"elmetia.notification.core.activity.resume");
		NotificationCenter.getInstance().addObserver(observer,"elmetia.notification.login.sns.result");
	}
	
	/**
	 * Re-entry is ignored while a login is shown. loginStackDepth starts at 1 and drops per call;
	 * the close button's dismiss() sets it back to 1 before its check, so closing shows the queued
	 * notices one by one, while a close without dismiss() first finds 0 and clears the queue.
	 */
	public static void login(int skin, final KTAccountManager.KTLoginListener listener) {
		if(loginInProgress){
			return;
		}
		
		loginInProgress = true;
		loginStackDepth-=1;
		final NoticeSettings settings = new NoticeSettings();
		settings.showCloseButton = true;
		settings.listener = listener;
		settings.dismissable = false;
		settings.listener = listener;
		settings.skin = skin;
		// The queue must not be empty, since get(-1) throws; with three queued notices, index 2 is
		// shown first. currentNotice is set even when the disabled check below returns.
		currentNotice = AppData.loginNotices.get(AppData.loginNotices.size()-1);
		// The depth stays decremented on this early return.
		if (!BaseInfo.isEnabled()) {
			loginInProgress = false;
			if (listener != null) {
				String msg = "ElmeTia Feature is disabled in portal side";
				listener.onLoginResult(false, null, new KTError(msg, msg, msg));
			}
			return;
		}
		
		// Posting instead of calling showNotice directly puts the UI work on the main thread
		// wherever login is called from.
		Handler handler = createMessageHandler();
		Message msg = handler.obtainMessage(0, settings);
		handler.sendMessage(msg);
	}
	
	public static void showNotice(final NoticeSettings settings) {
		
		Context context = AppContext.getContext();
		
		// 底层界面
		LoginWidget widget = getWidget();

		// NoticeView calls this with a flag that replaces loginInProgress; if that flag is true,
		// the follow-up login below returns at once.
		NoticeView.CloseListener closeListener = new NoticeView.CloseListener() {
			@Override
			public void onClose(boolean inProgress) {
				
				com.elmetia.notice2.NoticeManager.getInstance().removeNotice(currentNotice);
				loginInProgress = inProgress;
				if(settings.listener != null){
					String errorMsg = "Cancelled";
					KTError ktError = new KTError(errorMsg, errorMsg, errorMsg);
					settings.listener.onLoginResult(false, null, ktError);
				}

                if(AppData.loginNotices.size()>0 && loginStackDepth>0){
                    login(settings.skin, null);
                }else{
                	AppData.loginNotices.clear();
                	loginStackDepth=1;
                    if(AppData.pendingNotices.size()>0){
                        AppData.getNoticeManager().push(AppData.pendingNotices.get(AppData.pendingNotices.size()-1));
                    }
                }
				// Removes currentNotice as it stands after the branch above; on the clearing path
				// the list is already empty.
				AppData.loginNotices.remove(currentNotice);
				com.elmetia.notice2.NoticeManager.getInstance().checkNoticesEmpty();
			}
		};

		NoticeView noticeView = new NoticeView(AppContext.getContext(),currentNotice,settings, closeListener);
		widget.show(context, noticeView, null, null);

		NoticeDialog dialog = new NoticeDialog(context, widget);
		settings.dialog = dialog;

		// The cast requires AppContext.getContext() to be an Activity; any other Context throws
		// ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.notice_dialog, null);
		// Recorded before show() so that reset() can close this dialog.
		currentDialog = dialog;
		dialog.setContentView(container);
		applySkin(context, container, settings);

		View closeButton = container.findViewById(R.id.notice_close);
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		window.setLayout(display.getWidth(), display.getHeight());
		WindowManager.LayoutParams attrLayoutParams = dialog.getWindow().getAttributes();
		attrLayoutParams.width = display.getWidth();
		dialog.getWindow().setAttributes(attrLayoutParams);
		
		dialog.show();
		

		ViewGroup root = (ViewGroup) container.findViewById(R.id.notice_content);
		// A View can have only one parent, so the reused widget view is detached from any earlier
		// container before it is added here.
		ViewGroup parent = (ViewGroup) widget.getView().getParent();
		if (parent != null) {
			if (parent.indexOfChild(widget.getView()) != -1) {
				parent.removeView(widget.getView());
			}
		}
		root.addView(widget.getView());

		if (settings.showCloseButton) {
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					com.elmetia.notice2.NoticeManager.getInstance().removeNotice(currentNotice);
					// The closed notice leaves the queue before dismiss() clears currentNotice.
					AppData.loginNotices.remove(currentNotice);
					loginInProgress = false;
					// dismiss() resets all state, including loginInProgress, loginStackDepth and
					// currentNotice, before the follow-up checks below read them.
					dismiss();
					// The listener was captured in settings, so it is still called after dismiss()
					// has cleared the manager's state.
					if(settings.listener!=null){
						//通知调用方用户已取消
						String errorMsg = "Cancelled";
						KTError ktError = new KTError(errorMsg, errorMsg, errorMsg);
						settings.listener.onLoginResult(false, null, ktError);
					}
					
	                if(AppData.loginNotices.size()>0 && loginStackDepth>0){
	                	login(settings.skin, null);
	                }else{
	                	AppData.loginNotices.clear();
	    				loginStackDepth=1;
	                    if(AppData.pendingNotices.size()>0){
	                        AppData.getNoticeManager().push(AppData.pendingNotices.get(AppData.pendingNotices.size()-1));
	                    }
	                }
					// A follow-up login only posts its message, so this check runs before the next
					// notice is on screen.
					com.elmetia.notice2.NoticeManager.getInstance().checkNoticesEmpty();
				}
			});
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 通知皮肤设置
	 */
	private static void applySkin(Context context, View container, NoticeSettings settings){
		// Only skin 1 changes the body background; any other value keeps the inflated layout as it
		// is.
		if (settings.skin==1) {
			View bodyView = container.findViewById(R.id.notice_body);
			bodyView.setBackgroundResource(R.drawable.notice_body_background);
		}
	}
	
	/**
	 * 释放资源
	 */
	public static void reset(){
		// Releases the widget before closing the dialog, then drops every static reference, so the
		// next login starts at depth 1 with a new widget.
		if (noticeWidget!=null) noticeWidget.release(AppContext.getContext());
		if(currentDialog!=null) currentDialog.closeDialog(AppContext.getContext());
		currentDialog = null;
		currentNotice = null;
		loginInProgress = false;
		loginStackDepth=1;
		noticeWidget = null;
	}
	
	public static void dismiss(){
		reset();
	}
}
