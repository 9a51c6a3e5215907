package com.elmetia.http;

import android.content.Context;

import com.kryptanium.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.SdkInfo;

/**
 * Base of the API classes. A subclass builds a conn, calls addRequestParams, which appends the
 * shared base params, and then request() on it.
 */
public class HttpRequest {

    /** Appends the shared base params; keys the conn already holds are kept as they are. */
    protected void addRequestParams(Context context, HttpConnInfo conn) {
        // Existing keys win, so a param the subclass already set keeps its value.
        addBaseParams(context, conn, false);
    }

    /**
     * The shared base params: app key, device id and SDK version. With overwrite false a key the
     * conn already holds (and may have signed) keeps its value.
     */
    protected void addBaseParams(Context context, HttpConnInfo conn, boolean overwrite) {
        putParam(conn, "app_key", AppContext.getAppKey(), overwrite);
        putParam(conn, "device_id", SysUtils.generateDeviceId(context), overwrite);
        putParam(conn, "sdk_version", SdkInfo.getVersionName(), overwrite);
    }

    /**
     * With overwrite false a key already on the conn is left alone, so a param set or signed
     * before this call survives. With overwrite true the new value replaces it.
     */
    private static void putParam(HttpConnInfo conn, String key, String value, boolean overwrite) {
        if (overwrite || !conn.hasParam(key)) {
            conn.addParam(key, value);
        }
    }
}
