package com.elmetia.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.kryptanium.util.DialogUtil;
import com.elmetia.core.AppContext;
import com.elmetia.widget.LoginWidget;

/**
 * Shows pages in a single shared dialog.
 */
public class PageDialogManager {

    /**
     * Only one dialog and one widget exist at a time, shared by every page.
     */
    private static LoginWidget widget;
    private static Dialog dialog;

  /**
	 * show page
	 *
	 * @param page
	 *            - The Page to be shown
	 */
	public static void show(TitleBarPage page) {
		Activity activity = com.elmetia.core.ActivityTracker.getCurrentActivity();
		Dialog dialog = new Dialog(activity,
				com.elmetia.resource.Res.StyleRes.page_dialog);
		showInDialog(dialog, page, false);
	}

  /**
   * Synchronized with dismiss so the static dialog and widget are swapped as a unit. Any dialog
   * already showing is closed first, and a null dialog or page does nothing.
   */
  private static synchronized void showInDialog(Dialog dialog, TitleBarPage page, boolean isFrame) {
		if (dialog != null) {
			if (page != null) {
				dismiss();
				if (widget == null) {
					widget = new LoginWidget(AppContext.getContext());
				}
				widget.show(AppContext.getContext(), page, null, null);
				PageDialogManager.dialog = dialog;
				// Back or an outside touch cancels the dialog; the page is released then too.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface canceled) {
						dismiss();
					}
				});
				dialog.setContentView(widget.getView());
				dialog.show();

      }
    }
  }

  /**
	 * Dismisses the dialog and releases the current page.
	 */
	public synchronized static void dismiss() {
		DialogUtil.dismiss(dialog);
		if (widget != null) {
			widget.release(AppContext.getContext());
		}

		// Cleared after release so the next show builds a new widget.
		widget = null;
		dialog = null;
	}

}
