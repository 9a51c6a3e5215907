/*
 * Displays one inflated loading layout either inside a themed Dialog (show) or as a child of the
 * tracked activity's root view (attach). The shared attached flag makes whichever placement runs
 * first stick, and later calls only update the text. dismiss undoes either placement so the
 * instance can be reused.
 */
package com.elmetia.snslogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kryptanium.util.DialogUtil;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.res.values.IdRes;
import com.elmetia.res.values.LayoutRes;
import com.elmetia.res.values.StyleRes;

public class LoadingDialog {
    private ViewGroup container;
    private TextView messageView;
    private boolean dismissOnTouch;

    private boolean attached;

    private Dialog dialog;

    public LoadingDialog() {
        Context mContext = AppContext.getContext();
        // The app context must be an Activity, or this cast fails.
        container = (ViewGroup) ((Activity) mContext).getLayoutInflater().inflate(LayoutRes.loadingLayout, null);
        messageView = (TextView) container.findViewById(IdRes.loadingMessage);
        initViews();
    }

    private void initViews() {
        bindDismissClick();
    }

    private void bindDismissClick() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks close the overlay only when dismissOnTouch is true.
                if (dismissOnTouch) {
                    LoadingDialog.this.dismiss();
                }
            }
        });
    }

    public void show() {
        show(null);
    }

    public void show(String message) {
        showDialog(message);
    }

    private void showDialog(String message) {
        // A null or empty message keeps the earlier text.
        if (message != null && message.length() > 0) {
            messageView.setText(message);
        }
        // Guarded because a view that already has a parent cannot be added again.
        if (!attached) {
            dialog = new Dialog((Activity) AppContext.getContext(), StyleRes.loadingTheme);
            dialog.setContentView(container);
            dialog.show();
            attached = true;
        }
    }

    public void attach() {
        attach(null);
    }

    public void attach(String message) {
        ViewGroup root = ActivityTracker.getRootView();
        attachTo(root, message);
    }

    private void attachTo(ViewGroup root, String message) {
        // With no tracked root view nothing happens, not even the text update, and attached stays
        // false.
        if (root != null) {
            if (message != null && message.length() > 0) {
                messageView.setText(message);
            }
            if (!attached) {
                root.addView(container);
                attached = true;
            }
        }
    }

    public void dismiss() {
        if (container != null) {
            // After show, the parent is the Dialog's content frame, so removing it here frees the
            // view for a later show or attach.
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeView(container);
                attached = false;
            }
            if (dialog != null) {
                DialogUtil.dismiss(dialog);
                dialog = null;
                attached = false;
            }
        }
    }
}
