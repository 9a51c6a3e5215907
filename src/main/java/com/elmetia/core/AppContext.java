package com.elmetia.core;

import android.app.Activity;
import android.content.Context;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.LocalStorage;
import com.kryptanium.util.SysUtils;
import com.elmetia.api.GameApi;
import com.elmetia.data.BaseInfo;
import com.elmetia.data.UserModel;
import com.elmetia.debug.PackageRecordStore;
import com.elmetia.network.ManagerHub;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.UserManager;
import com.elmetia.res.R;

/**
 * The SDK's start and what it keeps: the game's activity, app key and app secret.
 */
public class AppContext {
    private static final String LOG_TAG = "AppContext";

    private static Context context;
    private static String appKey;
    private static String appSecret;
    /** True while an SNS app is authorizing in front of the game. */
    private static boolean authorizing;

    /**
     * The start the game calls once its activity exists. The base info is loaded from the last
     * start at once and fetched again; when its reply is in (game id known), the startup record is
     * sent and the latest messages are asked for.
     */
    public static void init(Activity activity, String appKey, String appSecret) {
        // The activity itself is kept, so startActivity on getContext needs no new-task flag.
        context = activity;
        AppContext.appKey = appKey;
        AppContext.appSecret = appSecret;
        AppData.channelId = activity.getString(R.string.elmetia_channel_id);

        // ManagerHub goes first because HttpConnInfo delivers replies through it when it exists.
        ManagerHub.init(activity);
        ActivityTracker.start(activity);
        // Loaded before the request, so the game id from the last start is at hand until the reply
        // arrives.
        BaseInfo.load(activity);
        PackageRecordStore.register(activity);

        GameApi.getInstance().getBaseInfo(appKey, SysUtils.getVersionName(activity), AppData.channelId,
                new ResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // 70001 has no parser: the reply's JSON text is the base info.
                        if (response.isSuccess() && response.getJsonData() != null) {
                            BaseInfo.parse(response.getJsonData().toString());
                            BaseInfo.save(context);
                        } else {
                            KTLog.e(LOG_TAG, "getBaseInfo failed, errorCode = " + response.getErrorCode());
                        }
                        // Both run after success and after failure. When the fetch failed, they
                        // use the game id BaseInfo already holds.
                        uploadStartupInfo();
                        requestLatestMessages();
                    }
                });
    }

    private static void uploadStartupInfo() {
        String deviceId = SysUtils.generateDeviceId(context);
        // The device id is sent in both id fields.
        GameApi.getInstance().uploadStartupInfo(deviceId, deviceId, "" + BaseInfo.gameId, getUserToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        if (!response.isSuccess()) {
                            KTLog.e(LOG_TAG, "uploadStartupInfo failed, errorCode = " + response.getErrorCode());
                        }
                    }
                });
    }

    /**
     * Asks for the messages newer than the kept last_msg_id; CoreSession keeps the new id and
     * queues the notices.
     */
    private static void requestLatestMessages() {
        String deviceId = SysUtils.generateDeviceId(context);
        // With no stored id, "0" is sent.
        String lastMsgId = LocalStorage.getString(context, "rms_community_datacache_type",
                "rms_community_datacache_name_last_msg_id", "0");
        GameApi.getInstance().getLatestMsgbox(deviceId, deviceId, "" + BaseInfo.gameId, lastMsgId, getUserToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        CoreSession.getInstance().handleLastNoticeResponse(response);
                    }
                });
    }

    /** The logged-in user's token, or null so that no token is sent. */
    private static String getUserToken() {
        UserModel user = UserManager.getInstance().getCurrentUser();
        return user == null ? null : user.userToken;
    }

    /**
     * @return the activity given to init
     */
    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAuthorizing(boolean isAuthorizing) {
        authorizing = isAuthorizing;
    }

    /**
     * The game is in front again after a login was torn down: no SNS authorization is pending any
     * more.
     */
    public static void onResume() {
        authorizing = false;
    }
}
