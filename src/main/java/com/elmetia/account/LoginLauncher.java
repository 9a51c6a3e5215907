/*
 * Starts an interactive login screen on the main thread and replaces any login widget shown
 * before. login checks the portal-side enable flag and packs its arguments into a LoginSettings.
 * It then posts the settings as message 0 to a main-looper Handler, whose callback calls
 * showLogin. showLogin builds a new widget through createLoginWidget and shows a LiteHomeMsgPage
 * in it. The static loginWidget field is the shared state: createLoginWidget and clearLoginWidget
 * both dismiss the current widget before replacing or nulling it.
 */
package com.elmetia.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmetia.core.AppContext;
import com.elmetia.data.BaseInfo;
import com.elmetia.login.LoginSettings;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.LiteHomeMsgPage;
import com.elmetia.widget.LoginWidget;

public class LoginLauncher {

    /**
     * The widget currently shown, or null; set by createLoginWidget and reset to null by
     * clearLoginWidget.
     */
    private static LoginWidget loginWidget;

    /**
     * Bound to the main looper, so showLogin runs on the UI thread whichever thread called login;
     * each login call makes a new handler.
     */
    private static Handler createHandler() {
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Only what 0 is handled, and its obj must be the LoginSettings that login posts.
                switch (msg.what) {
                    case 0:
                        showLogin((LoginSettings) msg.obj);
                        break;

                }
                return false;
            }
        });
    }

    public static LoginWidget getLoginWidget() {
        return loginWidget;
    }

    public static final LoginWidget createLoginWidget() {
        // The previous widget is dismissed first, so it is not left on screen when a new one takes
        // the field.
        clearLoginWidget();
        loginWidget = new LoginWidget(AppContext.getContext());
        return loginWidget;
    }

    /**
     * When the feature is disabled, a non-null listener gets a failed result at once, with the
     * same text in all three KTError fields, and nothing is shown.
     */
    public static void login(boolean canCancel, int loginIconType, KTAccountManager.KTLoginListener listener) {
        if (!BaseInfo.isEnabled()) {
            if (listener != null) {
                String errorMsg = "ElmeTia Feature is disabled in portal side";
                listener.onLoginResult(false, null, new KTError(errorMsg, errorMsg, errorMsg));
            }
            return;
        }
        LoginSettings loginSettings = new LoginSettings();
        loginSettings.canClose = canCancel;
        loginSettings.loginListener = listener;
        loginSettings.silent = false;
        loginSettings.loginListener = listener;
        loginSettings.loginIconType = loginIconType;
        Handler handler = createHandler();
        // obtainMessage sets what to 0, the case createHandler handles, and obj to the settings;
        // sendMessage queues it, so showLogin runs on a later main-loop pass even when login is
        // called from the main thread.
        Message message = handler.obtainMessage(0, loginSettings);
        handler.sendMessage(message);
    }

    /**
     * login reaches this through the main-looper handler; the new page gets the settings,
     * including the listener and the cancel flag.
     */
    public static void showLogin(LoginSettings loginSettings) {
        Context context = AppContext.getContext();
        LoginWidget loginWidget = createLoginWidget();
        LiteHomeMsgPage page = new LiteHomeMsgPage(context, loginSettings);
        loginWidget.show(context, page, null, null);
    }

    /**
     * With no widget shown, this only sets the field to null.
     */
    public static void clearLoginWidget() {
        if (loginWidget != null) {
            loginWidget.dismiss(AppContext.getContext());
        }
        loginWidget = null;
    }
}
