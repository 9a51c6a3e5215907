package com.elmetia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.kryptanium.util.DialogUtil;
import com.elmetia.core.AppContext;

import java.util.ArrayList;

/**
 * A stack of pages shown in one view: the top page is visible, the ones below it wait. Whoever
 * hosts the view puts getView() into a dialog or a container; a view that nobody has put into a
 * parent by the next main-looper turn after show() is shown in the widget's own full-screen
 * dialog, whose Back goes to close().
 */
public class LoginWidget {
    private final FrameLayout view;
    private final ArrayList<ViewController> controllers = new ArrayList<ViewController>();
    private Dialog dialog;

    public LoginWidget(Context context) {
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes controller the only page, replacing any pages already shown.
     */
    public void show(Context context, final ViewController controller, Animation in, Animation out) {
        // Pages from an earlier show are detached first, and each runs its leaving hooks before
        // the new page exists.
        release(context);
        showController(context, controller, in, out);
        // Posted so the host has the rest of this turn to put getView() into a parent. The check
        // runs on the next main-looper turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If this page was removed, or a later show replaced it, before the post ran, no
                // dialog opens.
                if (view.getParent() == null && controllers.contains(controller)) {
                    showInDialog();
                }
            }
        });
    }

    private void showInDialog() {
        dialog = new Dialog(AppContext.getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                close(AppContext.getContext());
            }
        };
        // setContentView needs the view to have no parent, which the posted check ensures.
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The widget's root view, holding the pages' views.
     */
    public View getView() {
        return view;
    }

    /**
     * Whether the view has been put into a parent (a dialog or a container).
     */
    public boolean isShowing() {
        return view.getParent() != null;
    }

    /**
     * Puts controller on top; in is played on its view, out on the view it covers (either may be
     * null). The page is counted before its view is built.
     */
    public void showController(Context context, ViewController controller, Animation in, Animation out) {
        ViewController previous = getTopController();
        // Added and attached before create, so createView sees itself in getControllerCount() and
        // getLoginWidget().
        controllers.add(controller);
        controller.attach(this);
        if (previous != null) {
            // The covered page pauses before the new page's view is built, so only one page is
            // ever resumed.
            previous.pause();
        }
        View pageView = controller.create(context);
        view.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (previous != null && previous.getView() != null) {
            // The covered page stays in the FrameLayout, only hidden. remove() makes it visible
            // again once it is on top.
            previous.getView().setVisibility(View.GONE);
            if (out != null) {
                previous.getView().startAnimation(out);
            }
        }
        if (in != null) {
            pageView.startAnimation(in);
        }
        controller.onShow(context);
        controller.resume();
    }

    /**
     * Takes the top page out; out is played on its view, in on the page it uncovers (either may be
     * null).
     */
    public void popController(Context context, Animation in, Animation out) {
        ViewController top = getTopController();
        if (top != null) {
            remove(context, top, in, out);
        }
    }

    /**
     * Takes controller out wherever it is in the stack; a page not in this widget is ignored.
     */
    public void removeController(Context context, ViewController controller) {
        remove(context, controller, null, null);
    }

    private void remove(Context context, ViewController controller, Animation in, Animation out) {
        int index = controllers.indexOf(controller);
        if (index < 0) {
            return;
        }
        // Only taking out the top uncovers a page. Removing a lower page leaves the top visible
        // and resumed as before.
        boolean wasTop = index == controllers.size() - 1;
        controllers.remove(index);
        View pageView = controller.getView();
        // detach runs the leaving hooks and clears the page's widget, but the page keeps its view.
        controller.detach(context);
        if (pageView != null) {
            if (out != null) {
                pageView.startAnimation(out);
            }
            view.removeView(pageView);
            if (out != null) {
                // A view taken out while it animates is still drawn until a frame sees its
                // animation end; once the animation's time is over it is dropped in any case.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearDisappearingChildren();
                    }
                }, out.getDuration());
            }
        }
        ViewController top = getTopController();
        // resume runs onResume only if the page was paused, so repeating it is harmless.
        if (wasTop && top != null) {
            View topView = top.getView();
            if (topView != null) {
                topView.setVisibility(View.VISIBLE);
                if (in != null) {
                    topView.startAnimation(in);
                }
            }
            top.resume();
        }
    }

    public ViewController getTopController() {
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
    }

    public int getControllerCount() {
        return controllers.size();
    }

    /**
     * Back: the top page decides. With no page left, the widget is dismissed.
     */
    public void close(Context context) {
        ViewController top = getTopController();
        if (top != null) {
            // The widget does not pop anything itself. The top page's onBackPressed must pop or
            // dismiss.
            top.onBackPressed(context);
        } else {
            dismiss(context);
        }
    }

    /**
     * The user logged out: every page above the first one is closed, the top one with the given
     * animations.
     */
    public void notifyLogout(Context context, Animation in, Animation out) {
        // With pages [A, B, C, D], C and then B are taken out without animation, leaving [A, D]. D
        // is then popped with the animations and A is uncovered. Removing below the top never
        // resumes a lower page on the way.
        while (controllers.size() > 2) {
            remove(context, controllers.get(controllers.size() - 2), null, null);
        }
        if (controllers.size() > 1) {
            popController(context, in, out);
        }
    }

    /**
     * Takes every page out, top first; the pages below the top are not resumed on the way.
     */
    public void release(Context context) {
        while (!controllers.isEmpty()) {
            // Pages are taken out directly, not through remove(), so no lower page is made visible
            // or resumed.
            ViewController controller = controllers.remove(controllers.size() - 1);
            View pageView = controller.getView();
            controller.detach(context);
            if (pageView != null) {
                view.removeView(pageView);
            }
        }
    }

    /**
     * Releases the pages and closes the widget's own dialog, if it opened one.
     */
    public void dismiss(Context context) {
        release(context);
        // Only the widget's own dialog is closed. A view the host put into its own parent stays
        // there.
        if (dialog != null) {
            DialogUtil.dismiss(dialog);
            dialog = null;
            // The view leaves the dialog's content, so a later show can give it a new parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }
}
