package com.elmetia.core;

import android.text.TextUtils;

import com.kryptanium.util.LocalStorage;
import com.elmetia.data.NotificationMessage;
import com.elmetia.network.Response;
import com.elmetia.notice2.NoticeManager;
import com.elmetia.observer.PaginationRegistry;
import com.elmetia.response.parse.NoticePagination;

import java.util.ArrayList;

/**
 * The notice state of this run: whether new notices arrived, and whether the message center is
 * open.
 */
public class CoreSession {
    private static CoreSession instance;

    private boolean showNotice;
    private boolean active;

    public static CoreSession getInstance() {
        if (instance == null) {
            instance = new CoreSession();
        }
        return instance;
    }

    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    public boolean hasNoticeChanges() {
        return showNotice;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Takes the reply of the latest-messages request (60003). On success it keeps the newest
     * message id where the next request reads it, adds the notices to notice2.NoticeManager,
     * queues them in AppData.loginNotices for the login notice popup (newest last), marks notices
     * pending and tells the pagination listeners. A failed reply changes nothing.
     */
    public void handleLastNoticeResponse(Response response) {
        // A null reply is treated like a failed one.
        if (response == null || !response.isSuccess()) {
            return;
        }
        NoticePagination pagination = (NoticePagination) response.parseResult();
        if (pagination == null) {
            return;
        }
        String lastMsgId = pagination.getLastMsgId();
        // An empty id keeps the stored one, so the next request asks from the same point.
        if (!TextUtils.isEmpty(lastMsgId)) {
            LocalStorage.putString(AppContext.getContext(), "rms_community_datacache_type",
                    "rms_community_datacache_name_last_msg_id", lastMsgId);
        }
        // The reply lists the newest first.
        ArrayList<NotificationMessage> notices = pagination.getNotices();
        // Walks backwards so older notices are added first: a reply [c, b, a] is added as a, b, c.
        for (int i = notices.size() - 1; i >= 0; i--) {
            NotificationMessage notice = notices.get(i);
            NoticeManager.getInstance().addNotice(notice, true);
            AppData.loginNotices.add(notice);
        }
        // The flags are set only when something arrived, and nothing here clears them.
        if (notices.size() > 0) {
            setShowNotice(true);
            CoreStatus.setStatus(1, true);
        }
        // The listeners are told even when the page has no notices.
        PaginationRegistry.getInstance().notifyPagination(pagination);
    }
}
