/*
 * Builds a two-button alert whose message and labels are string resource ids resolved through the
 * given context. The negative button logs the user out: it notifies the login widget, marks the
 * shared LoginSettings as forcing login and closes the parent page. The positive button pushes a
 * profile edit page onto the parent page.
 */
package com.elmetia.snslogin;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.account.LoginLauncher;
import com.elmetia.core.AppContext;
import com.elmetia.login.LoginSettings;
import com.elmetia.observer.UserManager;
import com.elmetia.page.EditUserProfilePage;
import com.elmetia.page.TitleBarPage;
import com.elmetia.widget.AlertDialogBuilder;

public class LoginConfirmDialog {
    public static void showConfirmDialog(final Context context, final TitleBarPage parentPage, int style,
            int message, int negative, int positive, final LoginSettings settings) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context, style);
        builder.setMessage(context.getString(message));
        builder.setNegativeButton(context.getString(negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginLauncher.getLoginWidget().notifyLogout(context, null, null);
                // Mutates the caller's settings object, so later screens sharing it see forceLogin
                // set.
                settings.forceLogin = true;
                UserManager.getInstance().logout();
                // Closing uses the app context, not the context passed to this method.
                parentPage.dismissWithAnimation(AppContext.getContext(), null, null);
            }
        });
        builder.setPositiveButton(context.getString(positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditUserProfilePage page = new EditUserProfilePage(2, context);
                parentPage.pushController(AppContext.getContext(), page);
            }
        });
        builder.show();
    }
}
