/*
 * Turns a downward drag at the top of the content into a refresh, with startY, pulling and
 * refreshing shared between the two touch callbacks. onInterceptTouchEvent watches each gesture
 * and takes it from the content once startsPull sees a move past the slop with the content at its
 * top. onTouchEvent then slides the content down by half the finger's travel and snaps it back on
 * release. A release at least threshold below the start calls startRefresh, and no new pull starts
 * until onRefreshComplete clears refreshing.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list (its child in the layout). Pulling down while the list is at its top, farther than
 * a threshold, starts a refresh: a progress indicator shows and onRefresh is called until
 * onRefreshComplete.
 */
public class PullRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private final ProgressBar indicator;
    private final int touchSlop;
    /**
     * In pixels: 64 dp times the density, so 128 px at density 2; it is compared with the raw
     * finger travel, not the halved offset.
     */
    private final float threshold;
    private float startY;
    private boolean pulling;
    private boolean refreshing;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh: the indicator goes.
     */
    public void onRefreshComplete() {
        refreshing = false;
        indicator.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on each move until it is true; returning true then hands the rest of
                // the gesture to onTouchEvent.
                pulling = startsPull(ev);
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // Taking the down when no child did keeps the later moves of this gesture coming
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling || startsPull(ev)) {
                    pulling = true;
                    // Half the travel, never negative: a finger 200 px below startY moves the
                    // content 100 px, and a finger above it gives 0.
                    setContentOffset(Math.max(0, ev.getY() - startY) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel never refreshes. At density 2 a release 150 px below the start passes the
                // 128 px threshold, with the content shown 75 px down.
                boolean pulled = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getY() - startY >= threshold;
                pulling = false;
                setContentOffset(0);
                if (pulled) {
                    startRefresh();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        refreshing = true;
        indicator.setVisibility(View.VISIBLE);
        // The indicator was added in the constructor, before any child from the layout, so it is
        // drawn under the content until it is moved to the end of the children.
        indicator.bringToFront();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * A move down past the touch slop while the list is at its top.
     */
    private boolean startsPull(MotionEvent ev) {
        View content = getContent();
        // No content counts as being at the top; canScrollVertically(-1) returning false means the
        // content cannot scroll further up.
        return !refreshing && ev.getY() - startY > touchSlop
                && (content == null || !content.canScrollVertically(-1));
    }

    private void setContentOffset(float offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    /**
     * The first child other than the indicator: the list.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }
}
