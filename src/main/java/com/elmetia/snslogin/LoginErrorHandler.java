/*
 * Forwards an error code to ErrorCodeHandler together with AppData's local-login flag and returns
 * its result.
 */
package com.elmetia.snslogin;

import android.content.Context;

import com.elmetia.core.AppData;

public class LoginErrorHandler {
    public static boolean handleError(Context context, int errorCode) {
        boolean isLocalLogin = AppData.getInstance().isLocalLogin();
        return ErrorCodeHandler.handle(context, errorCode, isLocalLogin);
    }
}
