/*
 * Keeps in-memory lists of notification messages, grouped by their numeric alert level, and
 * mirrors notice state into preferences through a lazily created shared instance. addNotice
 * appends every notice to the full list and sets the stored presence flag. Only a notice passed as
 * first is also filed into a level list and saved as JSON; later ones just raise hasUnsavedNotice.
 * removeNotice takes a notice out of the lists, wipes the saved JSON and clears the presence flag
 * unless an unsaved notice is pending. checkNoticesEmpty then either reports notices to core
 * status or resets everything when none remain.
 */
package com.elmetia.notice2;

import com.kryptanium.util.PreferenceUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreSession;
import com.elmetia.core.CoreStatus;
import com.elmetia.data.NotificationMessage;
import com.elmetia.observer.PaginationRegistry;

import java.util.ArrayList;

public class NoticeManager {

    static NoticeManager instance;
    /**
     * Level lists: 0 goes to popupNotices, 1 to announcements and 3 to eventNotices, while
     * allNotices holds every added notice whatever its level.
     */
    ArrayList<NotificationMessage> eventNotices = new ArrayList<NotificationMessage>();
    ArrayList<NotificationMessage> announcements = new ArrayList<NotificationMessage>();
    ArrayList<NotificationMessage> popupNotices = new ArrayList<NotificationMessage>();
    ArrayList<NotificationMessage> allNotices = new ArrayList<NotificationMessage>();

    /**
     * Set when a notice arrives that is not the first; while it is set, removeNotice leaves the
     * stored presence flag true.
     */
    public boolean hasUnsavedNotice = false;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public void clearAll() {
        eventNotices.clear();
        announcements.clear();
        popupNotices.clear();
        allNotices.clear();
    }

    /**
     * A non-numeric alertLevel makes Integer.parseInt throw NumberFormatException after the flag
     * is stored and the notice is already in allNotices. A level such as 2 matches no case, so the
     * notice lands only in allNotices, yet as a first notice it is still saved as JSON.
     */
    public void addNotice(NotificationMessage notice, boolean isFirstNotice) {
        PreferenceUtil.putBoolean(AppContext.getContext(), "kt_strong_notice_info_ishave", true);
        allNotices.add(notice);
        if (isFirstNotice) {
            switch (Integer.parseInt(notice.alertLevel)) {
                case 0:
                    popupNotices.add(notice);
                    break;
                case 1:
                    announcements.add(notice);
                    break;
                case 3:
                    eventNotices.add(notice);
                    break;
                default:
                    break;
            }
            // Overwrites any earlier saved JSON, so preferences hold one notice at a time.
            String json = notice.toJson();
            PreferenceUtil.putString(AppContext.getContext(), "kt_strong_notice_info", json);
        } else {
            hasUnsavedNotice = true;
        }

    }

    /**
     * Null is ignored. ArrayList.remove drops the first equal element, so a notice added twice
     * needs two calls. The saved JSON is erased even when the removed notice is not the one
     * stored.
     */
    public void removeNotice(NotificationMessage notice) {
        if (notice != null) {
            allNotices.remove(notice);

            switch (Integer.parseInt(notice.alertLevel)) {
                case 0:
                    popupNotices.remove(notice);
                    break;
                case 1:
                    announcements.remove(notice);
                    break;
                case 3:
                    eventNotices.remove(notice);
                    break;
                default:
                    break;
            }
            clearSavedNotices();

            // The presence flag is turned off only when no later notice was flagged unsaved.
            if (!hasUnsavedNotice) {
                hasUnsavedNotice = false;
                PreferenceUtil.putBoolean(AppContext.getContext(), "kt_strong_notice_info_ishave", false);
            }
        }
    }

    /**
     * With notices left it sets core status 1 to true; with none it empties all lists, hides
     * notices in the session and notifies pagination observers with null.
     */
    public void checkNoticesEmpty() {
        if (allNotices.size() > 0) {
            CoreStatus.setStatus(1, true);
        } else {
            clearAll();
            CoreSession.getInstance().setShowNotice(false);
            PaginationRegistry.getInstance().notifyPagination(null);
        }
    }

    public ArrayList<NotificationMessage> getEventNotices() {
        return eventNotices;
    }

    public ArrayList<NotificationMessage> getAnnouncements() {
        return announcements;
    }

    public void clearSavedNotices() {
        PreferenceUtil.putString(AppContext.getContext(), "kt_strong_notice_info", null);
    }
}
