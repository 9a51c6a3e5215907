package com.elmetia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.elmetia.res.R;

/**
 * The gender sheet: a list at the bottom of the screen with the items male (id 1), female (id 2)
 * and not set (id 0). The chosen item's id and text go to the listener.
 */
public class ActionSheet {

    public interface OnItemSelectedListener {
        void onItemSelected(int itemId, String content);
    }

    /**
     * Parallel to the items array in show: index 0 male gives 1, 1 female gives 2, 2 not set gives
     * 0. Reorder both together.
     */
    private static final int[] ITEM_IDS = {1, 2, 0};

    /**
     * anchor and owner are the view and page that opened the sheet; the sheet is a window of its
     * own, so neither is needed. showCancel adds a Cancel button; cancelable lets Back and a tap
     * outside close the sheet without a choice.
     */
    public static void show(Activity activity, View anchor, Object owner, boolean showCancel, boolean cancelable,
            final OnItemSelectedListener listener) {
        final String[] items = {activity.getString(R.string.gender_male), activity.getString(R.string.gender_female),
                activity.getString(R.string.not_set)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the tapped row's index. It is translated to the item id here.
                    listener.onItemSelected(ITEM_IDS[which], items[which]);
                }
            }
        });
        if (showCancel) {
            // With a null listener, the button only dismisses the sheet and the listener gets no
            // call.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        // The window exists only after create(), so gravity is set between create and show.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
