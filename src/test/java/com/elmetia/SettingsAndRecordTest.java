/*
 * Checks how NoticeManager files, stores and removes notices, what checkNoticesEmpty does to
 * CoreStatus, CoreSession and PaginationRegistry listeners, that CommunitySettings reloads its
 * stored value after destroy, and how PackageRecordStore merges the calling package into its
 * record file on external storage. Each test gets a fresh Robolectric activity passed to
 * AppContext.init, so storage goes through it, and the NoticeManager singleton is emptied before
 * each test. Private helpers read and write the record file in its own layout, so the test can
 * seed entries and check what register leaves behind.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.elmetia.core.AppContext;
import com.elmetia.core.CoreSession;
import com.elmetia.core.CoreStatus;
import com.elmetia.data.NotificationMessage;
import com.elmetia.debug.PackageRecordStore;
import com.elmetia.notice2.NoticeManager;
import com.elmetia.observer.CommunitySettings;
import com.elmetia.observer.PaginationRegistry;
import com.kryptanium.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Notice bookkeeping, the community settings and the package record. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRecordTest {
    private Activity activity;
    /**
     * getInstance returns a singleton that outlives each test, which is why setUp empties it.
     */
    private final NoticeManager notices = NoticeManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NoticeManager and CommunitySettings store through AppContext.getContext()
        AppContext.init(activity, "key", "secret");
        notices.clearAll();
        // The flag is reset by hand, so a later assertTrue on it proves this test's adds set it.
        notices.hasUnsavedNotice = false;
    }

    @Test
    public void noticesAreFiledByAlertLevelAndSavedUntilRemoved() {
        NotificationMessage announcement = notice("1", "1");
        NotificationMessage event = notice("2", "3");
        NotificationMessage later = notice("3", "1");
        // Level "1" is filed as an announcement and level "3" as an event notice, as the list
        // assertions below show; the third notice, added with false, is in neither list.
        notices.addNotice(announcement, true);
        notices.addNotice(event, true);
        notices.addNotice(later, false);
        SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
        assertEquals(List.of(announcement), notices.getAnnouncements());
        assertEquals(List.of(event), notices.getEventNotices());
        // The event notice is stored as JSON under kt_strong_notice_info, so its msg_id shows up
        // inside the stored string.
        assertTrue(prefs.getString("kt_strong_notice_info", "").contains("\"msg_id\":\"2\""));
        assertTrue(notices.hasUnsavedNotice);

        notices.removeNotice(event);
        assertTrue(notices.getEventNotices().isEmpty());
        // Removing the only event notice deletes the stored string, but the "_ishave" flag stays
        // true while the announcement is still held.
        assertNull(prefs.getString("kt_strong_notice_info", null));
        assertTrue(prefs.getBoolean("kt_strong_notice_info_ishave", false));
        notices.hasUnsavedNotice = false;
        notices.removeNotice(announcement);
        // Once the announcement, the last notice, is removed too, the flag reads false.
        assertFalse(prefs.getBoolean("kt_strong_notice_info_ishave", true));
    }

    @Test
    public void checkNoticesEmptySetsStatusOrClearsAll() {
        NotificationMessage popup = notice("1", "0");
        notices.addNotice(popup, true);
        // Status 1 starts false, so the assertion below proves that a queued level "0" notice
        // makes checkNoticesEmpty set it.
        CoreStatus.setStatus(1, false);
        notices.checkNoticesEmpty();
        assertTrue(CoreStatus.getStatus(1));

        List<Object> heard = new ArrayList<>();
        // A null page is recorded as the string "null" because List.of, used in the assertion,
        // cannot hold a null element.
        PaginationRegistry.PaginationListener listener = p -> heard.add(p == null ? "null" : p);
        PaginationRegistry.getInstance().register(listener);
        CoreSession.getInstance().setShowNotice(true);
        CoreStatus.setStatus(2, true);
        notices.removeNotice(popup);
        // With no notice left, checkNoticesEmpty tells the listener once with a null page, clears
        // the session's notice changes and sets status 2 to false.
        notices.checkNoticesEmpty();
        // The registry is a singleton, so the listener is removed before the asserts and cannot be
        // called in later tests.
        PaginationRegistry.getInstance().unregister(listener);
        assertEquals(List.of("null"), heard);
        assertFalse(CoreSession.getInstance().hasNoticeChanges());
        assertFalse(CoreStatus.getStatus(2));
    }

    @Test
    public void communitySettingsAreKeptAcrossInstances() {
        assertTrue(CommunitySettings.getInstance().isAlwaysSendMessage());
        CommunitySettings.getInstance().setAlwaysSendMessage(false);
        // destroy drops the instance, so the next getInstance reads the value back from storage;
        // both setAlwaysSendMessage and updateAlwaysSendMessage are shown to persist.
        CommunitySettings.getInstance().destroy();
        assertFalse(CommunitySettings.getInstance().isAlwaysSendMessage());
        CommunitySettings.getInstance().updateAlwaysSendMessage(true);
        CommunitySettings.getInstance().destroy();
        assertTrue(CommunitySettings.getInstance().isAlwaysSendMessage());
    }

    @Test
    public void packageRecordIsWrittenThenRead() throws IOException {
        // Marking external storage as mounted lets register reach the record file under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "elmetia/d");
        // Deleting the file gives a first register with no earlier record; the return value is
        // ignored because the file may not exist.
        file.delete();
        String ours = activity.getPackageName();
        PackageRecordStore.register(activity);
        // With no file, register writes a single entry: this package with its log flag false.
        assertEquals(List.of(ours + "=false"), readRecords(file));

        writeRecords(file, "other.game=true");
        PackageRecordStore.register(activity);
        // An entry for another package is kept, and this package is appended after it.
        assertEquals(List.of("other.game=true", ours + "=false"), readRecords(file));

        writeRecords(file, "other.game=false", ours + "=true");
        PackageRecordStore.register(activity);
        // When the file already lists this package with true, register keeps the entry unchanged
        // and turns logging on from it.
        assertTrue(PackageRecordStore.isLogEnabled());
        assertEquals(List.of("other.game=false", ours + "=true"), readRecords(file));
    }

    private static NotificationMessage notice(String id, String alertLevel) {
        NotificationMessage notice = new NotificationMessage();
        notice.msgId = id;
        notice.alertLevel = alertLevel;
        return notice;
    }

    /** The record as "package=logOn" entries: a count, then name, flag, app name, every byte inverted. */
    private static List<String> readRecords(File file) throws IOException {
        // The file's bytes are inverted back before DataInputStream parses them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(invert(Files.readAllBytes(file.toPath()))));
        List<String> records = new ArrayList<>();
        // A count of zero or less gives an empty list.
        for (int n = in.readInt(); n > 0; n--) {
            records.add(in.readUTF() + "=" + in.readBoolean());
            // The app name is read only to move past it.
            in.readUTF();
        }
        return records;
    }

    private static void writeRecords(File file, String... records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(records.length);
        for (String record : records) {
            // "other.game=true" splits into "other.game" and "true"; parseBoolean turns any text
            // but "true" (in any case) into false.
            String[] parts = record.split("=");
            out.writeUTF(parts[0]);
            out.writeBoolean(Boolean.parseBoolean(parts[1]));
            // Every entry gets the app name "app", which readRecords skips.
            out.writeUTF("app");
        }
        Files.write(file.toPath(), invert(bytes.toByteArray()));
    }

    /**
     * Inverts the array in place and returns it, so applying it twice restores the input: 0x00
     * becomes 0xFF and back.
     */
    private static byte[] invert(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ~b[i];
        }
        return b;
    }
}
