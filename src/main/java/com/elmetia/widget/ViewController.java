package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * One page of a LoginWidget. The widget runs the hooks in this order: createView, onViewCreated,
 * onShow, onResume; onPause while another page covers it and onResume when it is on top again;
 * onBackPressed for Back while it is on top; when it leaves the widget onPause, onHide, onDestroy
 * and last onRelease.
 */
public abstract class ViewController {
    private LoginWidget loginWidget;
    private View view;
    /**
     * Guards the hooks so onResume and onPause run once per change, however often the widget calls
     * resume or pause.
     */
    private boolean resumed;

    public ViewController(Context context) {
    }

    /**
     * Builds the page's view. The widget has already counted this page, so getLoginWidget() and
     * its getControllerCount() include it.
     */
    protected abstract View createView(Context context);

    /**
     * The view exists; getView() returns it.
     */
    protected void onViewCreated(Context context, View view) {
    }

    /**
     * The page's view was put into the widget.
     */
    protected void onShow(Context context) {
    }

    /**
     * The page is on top of its widget.
     */
    public void onResume() {
    }

    /**
     * Another page covers this one, or this one is leaving.
     */
    public void onPause() {
    }

    /**
     * Back was pressed while this page is on top.
     */
    public void onBackPressed(Context context) {
    }

    /**
     * The page's view left the widget for good.
     */
    protected void onHide(Context context) {
    }

    /**
     * The page was taken out of its widget.
     */
    protected void onDestroy(Context context) {
    }

    /**
     * The last hook; the page drops what it holds.
     */
    protected void onRelease(Context context) {
    }

    /**
     * The view from createView; null before it is built. A page that left its widget keeps it, so
     * a reply that arrives late finds its views.
     */
    public View getView() {
        return view;
    }

    /**
     * The widget this page is in; null before it is shown and after it left.
     */
    public LoginWidget getLoginWidget() {
        return loginWidget;
    }

    void attach(LoginWidget widget) {
        // Called before create, so createView can already use getLoginWidget().
        loginWidget = widget;
    }

    View create(Context context) {
        // The view is kept after detach; getView still returns it.
        view = createView(context);
        onViewCreated(context, view);
        return view;
    }

    void resume() {
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    void pause() {
        if (resumed) {
            resumed = false;
            onPause();
        }
    }

    void detach(Context context) {
        // A covered page is already paused, so onPause does not run a second time.
        pause();
        onHide(context);
        onDestroy(context);
        onRelease(context);
        // Cleared last, so every leaving hook still sees getLoginWidget().
        loginWidget = null;
    }
}
