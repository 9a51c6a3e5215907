// Stands in for the outside library com.kryptanium: the SNS sign-in stand-in. It has no
// network: it signs in at once with an account made from the SNS type and the device id.
package com.kryptanium.plugin.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.util.SysUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * SNS sign-in. Answers come through the callback on the UI thread.
 */
public class KTSNS {
    /** requestUserInfo for an SNS type that is not signed in. */
    public static final int ERROR_NOT_AUTHORIZED = 11002;

    /** Signed-in accounts by SNS type. */
    private static final Map<String, KTSNSAccount> sessions = new HashMap<String, KTSNSAccount>();

    /**
     * Signs in to snsType: the account's user id is "snsType_deviceId" (the same on every sign-in
     * from this install) and its token is new each time.
     */
    public static void authorize(Activity activity, String snsType, final KTPluginExecutor.Callback callback) {
        final KTSNSAccount account = new KTSNSAccount(snsType + "_" + SysUtils.generateDeviceId(activity),
                UUID.randomUUID().toString());
        sessions.put(snsType, account);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onExecutionSuccess(account);
            }
        });
    }

    /**
     * The profile of the account signed in to snsType (its user id and the type), or
     * ERROR_NOT_AUTHORIZED when there is none.
     */
    public static void requestUserInfo(Activity activity, final String snsType, final KTPluginExecutor.Callback callback) {
        final KTSNSAccount account = sessions.get(snsType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onExecutionFailure(new KTPluginError(ERROR_NOT_AUTHORIZED,
                            "Not signed in to " + localizedName(null, snsType, null)));
                    return;
                }
                KTSNSUser user = new KTSNSUser();
                user.setUserId(account.getUserId());
                user.setSnsType(snsType);
                callback.onExecutionSuccess(user);
            }
        });
    }

    /** Forgets every signed-in account. */
    public static void logoutAll(Context context) {
        sessions.clear();
    }

    /**
     * The display name of snsType: the type with its first letter in upper case ("facebook" gives
     * "Facebook"). The locale may be null (the default locale).
     */
    public static String localizedName(Context context, String snsType, Locale locale) {
        if (snsType == null || snsType.isEmpty()) {
            return "";
        }
        return snsType.substring(0, 1).toUpperCase(locale != null ? locale : Locale.getDefault())
                + snsType.substring(1);
    }
}
