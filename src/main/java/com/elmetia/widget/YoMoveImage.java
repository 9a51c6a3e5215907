/*
 * Zooms and pans the image by setting the view's own scale and translation rather than an image
 * matrix. Each touch is copied, mapped into the parent's coordinates and fed to a pinch detector,
 * which keeps scale between 1 and 4, and to a tap detector that calls onDismiss. A single-finger
 * move while zoomed adds its step to the translation, using lastX, lastY and skipMove carried over
 * from the previous event.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image viewer: pinch zooms (1x to 4x), one finger pans a zoomed image, a single tap asks to
 * close (onDismiss).
 */
public class YoMoveImage extends ImageView {

    public interface OnMoveListener {
        void onScale(float scale);

        void onDismiss();
    }

    private static final float MAX_SCALE = 4f;

    private OnMoveListener moveListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private boolean skipMove;

    public YoMoveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped product: 3.5 times a factor of 1.5 gives 4, and 1.2 times 0.5 gives 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Back at 1x the pan is undone, so the unzoomed image sits where it started; the
                // clamp returns exactly 1f, so the equality holds.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                if (moveListener != null) {
                    moveListener.onScale(scale);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (moveListener != null) {
                    moveListener.onDismiss();
                }
                return true;
            }
        });
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are read in the parent's coordinates, which do not change as the view is
        // scaled and moved.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(getMatrix());
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        int action = e.getActionMasked();
        // Only a one-finger drag pans, and only while zoomed and not in the middle of a pinch.
        if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !skipMove
                && !scaleDetector.isInProgress() && scale > 1f) {
            setTranslationX(getTranslationX() + e.getX() - lastX);
            setTranslationY(getTranslationY() + e.getY() - lastY);
        }
        // After a finger lifts, the next position may belong to the other finger.
        skipMove = action == MotionEvent.ACTION_POINTER_UP;
        // Stored for every event, so the first move measures its step from the touch-down.
        lastX = e.getX();
        lastY = e.getY();
        e.recycle();
        return true;
    }
}
