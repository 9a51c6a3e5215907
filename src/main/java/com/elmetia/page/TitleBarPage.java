/*
 * Serves as a base for pages hosted on a login widget's controller stack, optionally placing the
 * subclass's layout beneath an inflated title bar. The title bar gets a back button only when the
 * widget holds more than one controller, and its contents come from a TitleBarInfo. Subclasses
 * supply a layout and a list of clickable view ids, whose click and touch-feedback listeners are
 * attached on resume and removed on pause and destroy. Dismiss, push and present route through the
 * widget with preset animations, and a main-looper handler shows or hides a single loading dialog.
 */
package com.elmetia.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.DialogUtil;
import com.elmetia.account.LoginLauncher;
import com.elmetia.resource.ResourceTable.ColorRes;
import com.elmetia.resource.ResourceTable.DimenIds;
import com.elmetia.resource.ResourceTable.DrawableRes;
import com.elmetia.resource.ResourceTable.IdRes;
import com.elmetia.resource.ResourceTable.LayoutRes;
import com.elmetia.snslogin.LoadingDialog;
import com.elmetia.widget.LoginWidget;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TouchFeedbackListener;
import com.elmetia.widget.ViewController;

import java.util.Observable;
import java.util.Observer;

public abstract class TitleBarPage extends ViewController implements Callback, OnClickListener,
		PullRefreshView.OnRefreshListener, Observer {
	/**
	 * Read by createView to decide whether the layout goes into a vertical container under a title
	 * bar; set only by the two-argument constructor.
	 */
	protected boolean hasTitleBar;
	private View titleBar;
	private TitleBarInfo titleBarInfo;
	private FrameLayout contentContainer;
	protected TitleBarPage parent;
	/**
	 * Set by the first dismissal and by onDestroy; once true, dismissWithAnimation does nothing.
	 */
	private boolean closed;

	public TitleBarPage(Context context) {
		super(context);
		// Assigns the private field declared further down, which getContext returns and
		// applyTitleBarInfo casts to an Activity.
		this.context = context;
	}

	public TitleBarPage(Context context, boolean useTitleBar) {
		this(context);
		hasTitleBar = useTitleBar;
	}

	protected abstract int getLayoutId();

	/**
	 * Ids are looked up in the content view; null means no listeners, and ids not found are
	 * skipped.
	 */
	abstract protected int[] getClickableViewIds();

	protected void onViewCreated(Activity activity, View contentView) {
	}

	/**
	 * The context must be an Activity, because the layout inflater is taken from it. With a title
	 * bar, the layout is inflated straight into the container below the bar, and the Activity
	 * overload of onViewCreated runs only in that case.
	 */
	@Override
	protected View createView(Context context) {
		View v = null;
		if (hasTitleBar) {
			LinearLayout l = new LinearLayout(context);
			l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			l.setOrientation(LinearLayout.VERTICAL);
			titleBar = inflateTitleBar(context);
			l.addView(titleBar);
			((Activity) context).getLayoutInflater().inflate(getLayoutId(), l);
			v = l;
		} else {
			v = ((Activity) context).getLayoutInflater().inflate(getLayoutId(), null);
		}
		if (hasTitleBar) {
			setupTitleBar(context);
			onViewCreated((Activity) context, v);
		}
		return v;
	}

	/**
	 * setupTitleBar runs again here and only has an effect when the widget already holds more than
	 * one controller. The pull refresh view is optional; this page becomes its listener only when
	 * the layout has one.
	 */
	@Override
	protected void onViewCreated(Context context, View localView) {
		super.onViewCreated(context, localView);
		setupTitleBar(context);
		onSkinApplied(context, localView, getSkinId());
		// add pull to refresh
		PullRefreshView pullRefreshView = (PullRefreshView) getView().findViewById(IdRes.pull_refresh_view);
		if (pullRefreshView != null) {
			pullRefreshView.setOnRefreshListener(this);
		}
	}

	/**
	 * Each found view gets this page as click listener plus a new touch-feedback listener.
	 */
	private void setClickListeners(View contentView) {
		int[] clickableViewIds = getClickableViewIds();
		if (clickableViewIds != null) {
			int len = clickableViewIds.length;
			for (int i = 0; i < len; i++) {
				View v = contentView.findViewById(clickableViewIds[i]);
				if (v != null) {
					v.setOnClickListener(this);
					v.setOnTouchListener(new TouchFeedbackListener());
				}
			}
		}
	}

	private void clearClickListeners(View contentView) {
		int[] clickableViewIds = getClickableViewIds();
		if (clickableViewIds != null) {
			int len = clickableViewIds.length;
			for (int i = 0; i < len; i++) {
				View v = contentView.findViewById(clickableViewIds[i]);
				if (v != null) {
					v.setOnClickListener(null);
					v.setOnTouchListener(null);
				}
			}
		}
	}

	/**
	 * Cancels any held dialog first. The page is popped with the animations if it is the widget's
	 * top controller, or removed from within the stack otherwise; closed is set even when no
	 * widget exists.
	 */
	public void dismissWithAnimation(Context context, Animation in, Animation out) {
		if (!closed) {
			if (dialog != null){
				dialog.cancel();
				dialog = null;
			}
			LoginWidget widget = getLoginWidget();
			if (widget != null) {
				if (widget.getTopController() == this) {
					widget.popController(context,in,out);
				} else {
					widget.removeController(context, this);
				}
			}
			closed = true;
		}
	}
	/**
	 * Both dismissal variants only choose an animation pair and share the once-only logic of
	 * dismissWithAnimation.
	 */
	public void dismiss(Context context) {
		Animation in = DialogUtil.loadAnimation(8);
		Animation out = DialogUtil.loadAnimation(11);
		dismissWithAnimation(context, in, out);
	}
	
	public void dismissWithSlide(Context context) {
		Animation in = DialogUtil.loadAnimation(16);
		Animation out = DialogUtil.loadAnimation(15);
		dismissWithAnimation(context, in, out);
	}

	/**
	 * Push and present both need a non-null login widget and differ only in the animation pair
	 * passed to showController.
	 */
	public void pushController(Context context, ViewController controller) {
		Animation in = DialogUtil.loadAnimation(10);
		Animation out = DialogUtil.loadAnimation(9);
		getLoginWidget().showController(context, controller, in, out);
	}

	public void presentController(Context context, ViewController controller) {
		Animation in = DialogUtil.loadAnimation(14);
		Animation out = DialogUtil.loadAnimation(16);
		getLoginWidget().showController(context, controller, in, out);
	}

	/**
	 * Queues a stop-loading message, then clears listeners on views looked up in the launcher's
	 * widget view rather than this page's own view. It drops held references and sets closed, so
	 * later dismiss calls do nothing.
	 */
	@Override
	protected void onDestroy(Context context) {
		super.onDestroy(context);
		NotificationCenter.removeObserver(this);
		stopLoading();
		int[] clickableViewIds = getClickableViewIds();
		if (clickableViewIds != null) {
			int len = clickableViewIds.length;
			for (int i = 0; i < len; i++) {
				View v = null;
				if (LoginLauncher.getLoginWidget() != null) {
					v = LoginLauncher.getLoginWidget().getView().findViewById(clickableViewIds[i]);
				}
				if (v != null) {
					v.setOnClickListener(null);
					v.setOnTouchListener(null);
				}
			}
		}
		titleBarInfo = null;
		titleBar = null;
		contentContainer = null;
		parent = null;
		closed = true;
	}

	@Override
	public void onBackPressed(Context context) {
		super.onBackPressed(context);
		dismiss(context);
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * True only for a widget with at least two controllers: a count of 2 yields a back button, a
	 * count of 1 does not.
	 */
	protected boolean canGoBack() {
		return getLoginWidget() != null ? getLoginWidget().getControllerCount() > 1 : false;
	}

	private View inflateTitleBar(Context context) {
		Activity a = (Activity) context;
		return a.getLayoutInflater().inflate(LayoutRes.title_bar, null);
	}

	/**
	 * The listener captures the context passed here, so the back button dismisses with the context
	 * used when the view was set up.
	 */
	private void setupTitleBar(Context context) {
		if (canGoBack()) {
			TitleBarInfo info = new TitleBarInfo();
			info.leftIconRes = DrawableRes.title_bar_back;
			info.leftTextRes = DrawableRes.title_bar_back_label;
			info.leftClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss(context);
				}
			};
			setTitleBarInfo(info);
		}
	}

	public TitleBarInfo getTitleBarInfo() {
		return titleBarInfo;
	}

	public View getTitleBarView() {
		return titleBar;
	}

	/**
	 * Ignored unless canGoBack holds and the info is non-null; the info is then stored and applied
	 * to the title bar view.
	 */
	public void setTitleBarInfo(TitleBarInfo titleBarInfo) {
		if (canGoBack()) {
			if (titleBarInfo != null) {
				this.titleBarInfo = titleBarInfo;
				applyTitleBarInfo(titleBarInfo);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void applyTitleBarInfo(TitleBarInfo titleBarInfo) {
		// Pages built without a title bar keep titleBar null, so nothing is applied for them.
		if (titleBar != null) {
			Activity a = (Activity) getContext();
			ImageView left = (ImageView) titleBar.findViewById(IdRes.title_bar_left_button);
			ImageView right = (ImageView) titleBar.findViewById(IdRes.title_bar_right_button);
			TextView tv = (TextView) titleBar.findViewById(IdRes.title_bar_title);
			LinearLayout left_layout = (LinearLayout) titleBar.findViewById(IdRes.title_bar_left_layout);
			TextView left_text = (TextView)titleBar.findViewById(IdRes.title_bar_left_text);
			TextView tv_pro = (TextView) titleBar.findViewById(IdRes.title_bar_title_pro);
			// The pro label starts hidden and is shown only when the right icon equals the pro
			// icon resource.
			tv_pro.setVisibility(View.GONE);
			// The left side is hidden when there is neither an icon nor left text; a left text
			// resource alone does not count here.
			if (titleBarInfo.leftIconRes <= 0 && (titleBarInfo.leftText == null || titleBarInfo.leftText.length() == 0)) {
				left.setVisibility(View.INVISIBLE);
				left_text.setVisibility(View.INVISIBLE);
			} else {
				left_text.setVisibility(View.VISIBLE);
				if (titleBarInfo.leftTextRes > 0) {
					left_text.setText(titleBarInfo.leftTextRes);
				}
				left.setVisibility(View.VISIBLE);
				if (titleBarInfo.leftIconRes > 0) {
					left.setImageResource(titleBarInfo.leftIconRes);
					int padding = a.getResources().getDimensionPixelSize(DimenIds.title_bar_button_padding);
					left.setPadding(0, 0, padding, 0);
				}
				// The listener goes on both the icon and its enclosing layout, so a tap anywhere
				// in the left area triggers it.
				if (titleBarInfo.leftClickListener != null) {
					left.setOnClickListener(titleBarInfo.leftClickListener);
					left.setOnTouchListener(new TouchFeedbackListener());
					left_layout.setOnClickListener(titleBarInfo.leftClickListener);
					left_layout.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			if (titleBarInfo.rightIconRes <= 0 && (titleBarInfo.rightText == null || titleBarInfo.rightText.length() == 0)) {
				right.setVisibility(View.INVISIBLE);
			} else {
				if (titleBarInfo.rightIconRes == DrawableRes.title_bar_pro_icon) {
					tv_pro.setVisibility(View.VISIBLE);
				}
				right.setVisibility(View.VISIBLE);
				if (titleBarInfo.rightIconRes > 0) {
					right.setImageResource(titleBarInfo.rightIconRes);
					int p = a.getResources().getDimensionPixelSize(DimenIds.title_bar_button_padding);
					right.setPadding(p, p, p, p);
				}
				if(titleBarInfo.rightBackgroundRes > 0){
					right.setBackgroundResource(titleBarInfo.rightBackgroundRes);
				}
				if (titleBarInfo.rightClickListener != null) {
					right.setOnClickListener(titleBarInfo.rightClickListener);
					right.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			// The title text is set only while the pro label is hidden and titleText is non-empty;
			// otherwise the layout's existing title stays.
			if(tv_pro.getVisibility() != View.VISIBLE){
				if (titleBarInfo.titleText != null && titleBarInfo.titleText.length() > 0) {
					tv.setText(titleBarInfo.titleText);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getResources().getDimensionPixelSize(DimenIds.title_bar_title_text_size));
					tv.setTextColor(a.getResources().getColor(ColorRes.title_bar_title_color));
				}				
			}
		}
	}

	/**
	 * Resource ids of zero or less mean unset, and applyTitleBarInfo treats them as absent.
	 */
	class TitleBarInfo {
		int leftIconRes;
		int rightBackgroundRes;
		String leftText;
		String rightText;
		String titleText;
		int leftTextRes;
		int rightIconRes;
		OnClickListener leftClickListener;
		OnClickListener rightClickListener;
	}

	/**
	 * Hook called from onViewCreated with getSkinId's value, which is 0 by default.
	 */
	protected void onSkinApplied(Context context, View localView, int skin) {

	};

	protected int getSkinId() {
		return 0;
	};

	/**
	 * Called by the pull refresh view registered in onViewCreated; empty unless a subclass
	 * overrides it.
	 */
	@Override
	public void onRefresh() {
	}

	private Context context;
	private Dialog dialog;

	/**
	 * Searches the launcher's widget view, so that widget must be non-null.
	 */
	protected PullRefreshView getPullRefreshView() {
		return (PullRefreshView) LoginLauncher.getLoginWidget().getView().findViewById(IdRes.pull_refresh_view);
	}
	
	public boolean isClosed(){
		return this.closed;
	}

	// Loading
	private Handler handler;

	/**
	 * Created lazily on the main looper with this page as callback, so startLoading and
	 * stopLoading can be called from any thread while the dialog is touched only on the main
	 * thread.
	 */
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), this);
		}
		return handler;
	}

	/**
	 * Shows the loading indicator from the main thread.
	 */
	public void startLoading() {
		getHandler().obtainMessage(1001).sendToTarget();
	}

	public void stopLoading() {
		getHandler().obtainMessage(1002).sendToTarget();
	}
	
	private LoadingDialog loader;
	/**
	 * Message 1001 creates the dialog when absent and shows it, and 1002 dismisses and drops it.
	 * Repeated starts reuse one dialog, and a stop without a start does nothing. Returning false
	 * lets the handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			if (loader == null) {
				loader = new LoadingDialog();
			}
			loader.show();
			break;
		case 1002:
			if (loader != null) {
				loader.dismiss();
				loader = null;
			}
			break;
		}
		return false;
	}
	
	/*
	 * Detaches the click listeners from the content view.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// getView must be non-null here, as the listener helper searches it directly.
		clearClickListeners(getView());
	}

	/*
	 * Attaches the click listeners to the content view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setClickListeners(getView());
	}

	/**
	 * Observer callback left empty for subclasses to override.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

}
