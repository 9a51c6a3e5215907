package com.elmetia.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog.Builder whose dialogs use the given style.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * style is a theme resource id, passed straight to the platform builder.
     */
    public AlertDialogBuilder(Context context, int style) {
        super(context, style);
    }
}
