package com.elmetia.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elmetia.core.AppContext;

/**
 * Small app helpers. Toasts may be asked for from any thread; they are shown on the main thread.
 */
public class AppUtils {

    public static void showToast(int resId) {
        // The string comes from the app context, so no activity is needed.
        showToast(AppContext.getContext().getString(resId));
    }

    /**
     * A null or empty text shows nothing.
     */
    public static void showToast(final String text) {
        if (isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast needs a looper. Calls from other threads are posted to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout. Sizes rise from small to xlarge, so ">= LARGE"
        // includes xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
