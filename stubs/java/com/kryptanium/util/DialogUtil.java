// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.kryptanium.base.context.ContextHolder;

/**
 * Page transitions, sizes, the soft keyboard and dialogs.
 */
public class DialogUtil {
    private static final long DURATION = 300;

    /**
     * A page transition: 8 enter from left, 9 exit to left, 10 enter from right, 11 exit to
     * right, 14 enter from bottom, 15 exit to bottom, 16 stay in place (the page under a
     * sliding one). Null for other codes.
     */
    public static Animation loadAnimation(int code) {
        switch (code) {
            case 8:
                return slide(-1, 0, 0, 0);
            case 9:
                return slide(0, -1, 0, 0);
            case 10:
                return slide(1, 0, 0, 0);
            case 11:
                return slide(0, 1, 0, 0);
            case 14:
                return slide(0, 0, 1, 0);
            case 15:
                return slide(0, 0, 0, 1);
            case 16:
                return slide(0, 0, 0, 0);
            default:
                return null;
        }
    }

    /** Moves by fractions of the view's own size. */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    /** dp to pixels, rounded, by the held context's density (the system's before ContextHolder.init). */
    public static int dpToPx(int dp) {
        Context context = ContextHolder.getContext();
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * res.getDisplayMetrics().density);
    }

    /** Hides the soft keyboard of view's window; does nothing for null. */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Dismisses a showing dialog; does nothing for null, and ignores a window already gone. */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached.
        }
    }
}
