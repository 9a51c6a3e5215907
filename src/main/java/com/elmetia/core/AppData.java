package com.elmetia.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.DialogUtil;
import com.kryptanium.util.LocalStorage;
import com.elmetia.data.NotificationMessage;
import com.elmetia.open.KTRewardItem;
import com.elmetia.open.KTUser;
import com.elmetia.tab.TabPageManager;

import java.util.ArrayList;

/**
 * Data the SDK's screens share: the notice queues, the public user, the login type, and what goes
 * back to the game (rewards, deep links).
 */
public class AppData {
    private static AppData instance;

    /** The login notice popup's queue, oldest first; notice.NoticeManager.login shows the last. */
    public static ArrayList<NotificationMessage> loginNotices = new ArrayList<NotificationMessage>();
    /** Notices for the popup after its queue is done; the newest is pushed. */
    public static ArrayList<NotificationMessage> pendingNotices = new ArrayList<NotificationMessage>();
    /** Notices the popup acted on; a claimed one is put back with status "2". */
    public static ArrayList<NotificationMessage> notices = new ArrayList<NotificationMessage>();
    public static ArrayList<Object> pageCache = new ArrayList<Object>();
    public static ArrayList<Object> itemCache = new ArrayList<Object>();
    /** Sent as channel_id; AppContext.init sets it from the settings resource. */
    public static String channelId;
    /** Whether events are tracked (analytics.EventTracker); off unless the game turns it on. */
    public static boolean enabled;

    /**
     * One queue for the whole process; getNoticeManager always returns this one.
     */
    private static final NoticeQueue noticeQueue = new NoticeQueue();

    /**
     * Null until setLoginType is called, so isLocalLogin is false before any login.
     */
    private String loginType;
    private KTUser currentUser;

    /**
     * Shows one pending notice in the login notice popup.
     */
    public static class NoticeQueue {
        /**
         * Moves the notice from the pending list to the popup's queue and starts the popup; while a
         * popup is showing, the notice waits in the queue.
         */
        public void push(NotificationMessage notice) {
            // Removing first keeps a notice out of both lists at once. Removing a notice that is
            // not pending does nothing.
            pendingNotices.remove(notice);
            loginNotices.add(notice);
            com.elmetia.notice.NoticeManager.login(0, null);
        }
    }

    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    /**
     * The SDK runs its screens over the game, never as the game's own state "state_game", so the
     * answer is null.
     */
    public static String getGameState() {
        return null;
    }

    public static NoticeQueue getNoticeManager() {
        return noticeQueue;
    }

    /**
     * A registration logged the user in (LoginDeal has set the user and the page tells the
     * listener); the register page is closing, so its keyboard goes too.
     */
    public static void onLoginSuccess(Activity activity) {
        DialogUtil.hideSoftInput(activity.getCurrentFocus());
    }

    /**
     * Opens the link the server gave for a deep-link message (ACTION_VIEW); an empty link does
     * nothing.
     */
    public void openDeeplink(String link) {
        // Null and empty links are both ignored.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The context is the game's activity, so no new-task flag is needed. If no app handles the
        // link, startActivity throws ActivityNotFoundException.
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Hands claimed rewards to the game: posted as "elmetia.notification.rewards" with the list as
     * the object.
     */
    public void dispatchRewards(ArrayList<KTRewardItem> rewards) {
        // An empty list is still posted.
        NotificationCenter.post("elmetia.notification.rewards", rewards);
    }

    /**
     * Runs after every observer notification; lets every tab react to changed data. It must not
     * notify observers itself.
     */
    public void notifyDataChanged() {
        TabPageManager.getInstance().checkForChanges();
    }

    /**
     * @param loginType "type_email" (nickname and password) or "type_sns"
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Whether the current login is by the SDK's own account (nickname and password) rather than an
     * SNS one.
     */
    public boolean isLocalLogin() {
        // The constant is compared first, so a null type gives false.
        return "type_email".equals(loginType);
    }

    /** Kept across starts. */
    public void setLastLoginNickname(String nickname) {
        // Uses the same storage type as last_msg_id; only the name key differs.
        LocalStorage.putString(AppContext.getContext(), "rms_community_datacache_type",
                "rms_community_datacache_name_last_login_nickname", nickname);
    }

    /** The logged-in user as the game sees it; null after logout. */
    public void setCurrentUser(KTUser user) {
        currentUser = user;
    }
}
