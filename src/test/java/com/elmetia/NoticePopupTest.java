/*
 * Tests the notice popup that NoticeManager.login shows for the notices queued in
 * AppData.loginNotices at start. It covers the action button, the reward claim, the
 * close-then-next chain, the player strip and the disabled state. queue trims the four start
 * notices to the ones a test wants, open calls NoticeManager.login and waits for a NoticeDialog,
 * and shows checks that the newest dialog is a showing NoticeDialog that contains a given text.
 * After each test, NoticeManager.reset and a null user clear the shared state.
 */
package com.elmetia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.data.BaseInfo;
import com.elmetia.login.LoginManager;
import com.elmetia.notice.NoticeDialog;
import com.elmetia.notice.NoticeManager;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTRewardItem;
import com.elmetia.resource.R;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.widget.HorizontalListView;
import com.kryptanium.notification.KTNotification;
import com.kryptanium.notification.NotificationCenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/** The login notice popup, notice.NoticeManager.login over the notices the start queued. */
public class NoticePopupTest extends SdkTestBase {
    /**
     * Holds the error passed in the listener's last call, which may be null; tests read what the
     * popup reported from here.
     */
    private final AtomicReference<KTError> told = new AtomicReference<>();

    @After
    public void closePopup() {
        NoticeManager.reset();
        UserManager.getInstance().applyUser(null);
    }

    /** Waits for the start's four notices and keeps those with the given ids (none given: all). */
    private void queue(String... ids) {
        // The start fills the queue asynchronously; four is the full count for the default box.
        waitUntil(() -> AppData.loginNotices.size() == 4);
        if (ids.length > 0) {
            // Removes, in place, every notice whose msgId is not among ids.
            AppData.loginNotices.removeIf(m -> !Arrays.asList(ids).contains(m.msgId));
        }
    }

    private Dialog open() {
        NoticeManager.login(0, (ok, user, error) -> told.set(error));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the newest popup is open and shows the text. */
    private static boolean shows(String text) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Searches the whole decor view of the dialog's window, so text anywhere in the popup
        // counts.
        return popup instanceof NoticeDialog && popup.isShowing()
                && !findTexts(popup.getWindow().getDecorView(), text).isEmpty();
    }

    @Test
    public void notificationButtonOpensTheDownloadUrlReportsTheClickAndCloses() {
        queue("102");
        // The button title is changed before opening, so the popup is built with it.
        AppData.loginNotices.get(0).buttonTitle = "Download it now";
        Dialog popup = open();
        assertTrue(shows("New game from our studio"));
        assertTrue(shows("Space Courier is out now"));
        ImageView picture = popup.findViewById(R.id.CT_NOTICE_TOP_PICTURE);
        waitUntil(() -> picture.getDrawable() != null);
        TextView button = popup.findViewById(R.id.CT_NOTICE_ACTION_NOW);
        // Only the first ten characters of "Download it now" appear: "Download i".
        assertEquals("Download i", button.getText().toString());

        // the report's reply is made to fail only so that its arrival shows in a toast
        server.failNext("game/message/promotion", 150803, "click reported");
        button.performClick();
        // The click starts a VIEW intent for the download url and closes the popup right away.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.spacecourier", opened.getDataString());
        assertFalse(popup.isShowing());
        waitUntil(() -> "click reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rewardClaimedWhileLoggedInShowsTheSubmittedStateAndReachesTheGame() {
        List<Object> posted = new ArrayList<>();
        Observer game = (o, arg) -> posted.add(((KTNotification) arg).object);
        NotificationCenter.addObserver(game, "elmetia.notification.rewards");
        try {
            // Logs in first; the claim below is made while logged in.
            LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", (ok, code, message) -> { });
            waitUntil(LoginManager::isLoggedIn);
            queue("101");
            Dialog popup = open();
            assertTrue(shows("Welcome gift"));
            popup.findViewById(R.id.CT_NOTICE_ACTION_NOW).performClick();
            // The claim swaps the action button for the submitted layout.
            waitUntil(() -> popup.findViewById(R.id.CT_NOTICE_SUBMIT_OK_LAYOUT).isShown());
            assertFalse(popup.findViewById(R.id.CT_NOTICE_ACTION_NOW).isShown());
            // The first posted reward is gems, with count 100.
            KTRewardItem gems = (KTRewardItem) ((List<?>) posted.get(0)).get(0);
            assertEquals("gems", gems.getId());
            assertEquals(100, gems.getCount());
            // the claim's end notice must not tear the popup down
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(popup.isShowing());
        } finally {
            NotificationCenter.removeObserver(game);
        }
    }

    @Test
    public void closingShowsTheNextNoticeUntilTheQueueIsDone() {
        // Passing no ids keeps all four notices.
        queue();
        Dialog popup = open();
        assertTrue(shows("The summer event has started"));
        popup.findViewById(R.id.notice_close).performClick();
        // Closing reports a Cancelled error to the listener and dismisses this popup before the
        // next one opens.
        assertEquals("Cancelled", told.get().description);
        assertFalse(popup.isShowing());
        waitUntil(() -> shows("Mika invites you"));
        // Back closes the popup as its close button does
        ShadowDialog.getLatestDialog().onBackPressed();
        waitUntil(() -> shows("New game from our studio"));
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_close).performClick();
        waitUntil(() -> shows("Welcome gift"));
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_close).performClick();
        waitUntil(() -> true);
        // After the fourth close no popup is showing and the queue is empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppData.loginNotices.isEmpty());
    }

    private static String user(String id, String head) {
        // Builds one user's JSON: the nickname is "n" plus the id, and the head url is as given.
        return "{\"user_id\":\"" + id + "\",\"nickname\":\"n" + id + "\",\"head_url\":\"" + head + "\"}";
    }

    @Test
    public void playerStripKeepsDistinctUsersWithAHeadImageFromAtMostThreeRequests() throws IOException {
        queue("102");
        // a server whose random users repeat one user and include one without a head image
        server.stop();
        AtomicInteger asked = new AtomicInteger();
        // The reply lists user 7 twice, user 8 with an empty head url and user 9; only users 7 and
        // 9 are distinct and have a head image, which gives the two entries below.
        byte[] reply = ("{\"code\":0,\"message\":\"\",\"users\":[" + user("7", "http://127.0.0.1:18080/a.png") + ","
                + user("7", "http://127.0.0.1:18080/a.png") + "," + user("8", "") + ","
                + user("9", "http://127.0.0.1:18080/c.png") + "]}").getBytes(UTF_8);
        // Binds the port the stopped server used, so the popup's requests reach this server; every
        // path gets the same reply.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        fake.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("game/user/randomlist")) {
                asked.incrementAndGet();
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        fake.start();
        try {
            Dialog popup = open();
            HorizontalListView strip = popup.findViewById(R.id.CT_NOTICE_BOTTOM_GALLERY);
            waitUntil(() -> strip.getAdapter() != null);
            assertEquals(2, strip.getAdapter().getCount());
            // Each reply yields the same two usable users, and the popup asked for random users
            // exactly three times.
            assertEquals(3, asked.get());
        } finally {
            fake.stop(0);
            // Restarted in finally, because later tests use the shared server field on this port.
            server = GameServer.start(18080, null);
        }
    }

    @Test
    public void disabledSdkTellsTheListenerAndShowsNothing() {
        queue();
        // With the feature turned off on the server, initialising AppContext again fetches the
        // base info, which now reports it disabled.
        server.setEnabled(false);
        AppContext.init(activity, "test-app-key", "test-app-secret");
        waitUntil(() -> !BaseInfo.isEnabled());
        NoticeManager.login(0, (ok, user, error) -> told.set(error));
        waitUntil(() -> true);
        assertEquals("ElmeTia Feature is disabled in portal side", told.get().description);
        // The listener gets the disabled error and no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
