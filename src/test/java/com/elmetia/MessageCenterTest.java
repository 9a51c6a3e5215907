/*
 * Drives the message center screen that LoginLauncher.login opens and checks it against the game
 * server on port 18080 held in the shared server field. The tests cover the list rows, the empty
 * and failed states, paging, read marking with pull-to-refresh, and the login area. Each test
 * calls open, then reads rows through the ListView's adapter rather than its laid-out children.
 * Tests that need another message box stop the shared server and start a new one on the same port
 * from a temporary JSON file. closeAndLogOut clears the widget and the user after each test, so
 * the next test starts from a clean state.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.login.LoginManager;
import com.elmetia.observer.UserManager;
import com.elmetia.res.R;
import com.elmetia.snslogin.LoginDeal;
import com.kryptanium.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import stubserver.GameServer;

/** The message center that LoginLauncher.login opens, against the stand-in server. */
public class MessageCenterTest extends SdkTestBase {

    @After
    public void closeAndLogOut() {
        LoginLauncher.clearLoginWidget();
        // Resets the shared user, so a login made by one test does not carry over into the next.
        UserManager.getInstance().applyUser(null);
    }

    /** Opens the message center and waits until its first list reply is handled (the loader goes). */
    private View open() {
        LoginLauncher.login(true, 0, null);
        waitUntil(() -> LoginLauncher.getLoginWidget() != null && LoginLauncher.getLoginWidget().isShowing());
        // Only dialogs still showing are counted, because ShadowDialog keeps every dialog ever
        // shown in its list, including ones already dismissed.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
        return LoginLauncher.getLoginWidget().getView();
    }

    /**
     * Counts through the adapter, so rows that are off screen count too; a list with no adapter
     * yet counts as zero.
     */
    private static int rows(View root) {
        ListView list = root.findViewById(R.id.msg_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of one view of the row at position, as the list's adapter binds it. */
    private static String rowText(View root, int position, int id) {
        ListView list = root.findViewById(R.id.msg_list);
        // A null convertView makes the adapter inflate and bind a fresh row, so a row can be read
        // even when it is not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Binds a fresh row in the same way as rowText; the title color is how the tests tell an
     * unread row (textBlack) from a read one (textGray).
     */
    private static int titleColor(View root, int position) {
        ListView list = root.findViewById(R.id.msg_list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.msgTitle)).getCurrentTextColor();
    }

    @Test
    public void serverMessagesBecomeRowsAndBackClosesIt() {
        View root = open();
        assertEquals(4, rows(root));
        String[] titles = {"The summer event has started", "Mika invites you to a new game",
                "New game from our studio", "Welcome gift"};
        // Reply times are in seconds, newest first, and each one is 86400 seconds (one day) before
        // the one above it.
        long[] times = {1718409600L, 1718323200L, 1718236800L, 1718150400L};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowText(root, i, R.id.msgTitle));
            // Multiplying by 1000 gives the milliseconds that Date takes; the expected text is
            // formatted with DateUtil.formatDate for the activity.
            assertEquals(DateUtil.formatDate(activity, new Date(times[i] * 1000)), rowText(root, i, R.id.msgTime));
        }
        assertEquals(1, findTexts(root, titles[0]).size());
        assertFalse(root.findViewById(R.id.empty_hint).isShown());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must clear the widget reference and dismiss the dialog, while the host activity
        // keeps running.
        dialog.onBackPressed();
        assertNull(LoginLauncher.getLoginWidget());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyBoxShowsTheHint() throws Exception {
        Path empty = Files.createTempFile("messages", ".json");
        // A messages array with no entries makes the list reply empty once the server is restarted
        // with this file.
        Files.write(empty, "{\"messages\":[]}".getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = GameServer.start(18080, empty.toString());
        View root = open();
        assertEquals(0, rows(root));
        // The hint is found by its string text, not by the empty_hint id.
        assertEquals(1, findTexts(root, activity.getString(R.string.no_message)).size());
    }

    @Test
    public void failedListShowsNoRows() {
        // Makes the list request that open triggers fail with the given code and message.
        server.failNext("game/msgbox/list", 100500, "Server busy");
        View root = open();
        assertEquals(0, rows(root));
        // Unlike the empty box, a failed load keeps the hint hidden and leaves the screen open.
        assertFalse(root.findViewById(R.id.empty_hint).isShown());
        assertTrue(LoginLauncher.getLoginWidget().isShowing());
    }

    /** Scrolls the list to its last row as a user does; the list's layout tells its scroll listener. */
    private static void scrollToEnd(View root) {
        ListView list = root.findViewById(R.id.msg_list);
        // rows(root) - 1 is the last index; with zero rows this would be -1, so call this only
        // after rows have loaded.
        list.setSelection(rows(root) - 1);
        waitUntil(() -> !list.isLayoutRequested());
    }

    /** Load more asks for the next page while the rows are short of the server's total, and stops there. */
    @Test
    public void loadMoreStopsAtTheServersTotal() throws Exception {
        StringBuilder box = new StringBuilder("{\"messages\":[");
        // Builds thirty notification messages, ids 30 down to 1; the last entry (id 1) closes the
        // array and the object instead of adding a comma.
        for (int id = 30; id >= 1; id--) {
            box.append("{\"msg_id\":\"").append(id).append("\",\"type\":\"notification\",\"title\":\"Message ")
                    .append(id).append(id > 1 ? "\"}," : "\"}]}");
        }
        Path file = Files.createTempFile("messages", ".json");
        Files.write(file, box.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = GameServer.start(18080, file.toString());
        View root = open();
        // The first page holds fifteen rows, so thirty messages make exactly two pages.
        assertEquals(15, rows(root));
        scrollToEnd(root);
        waitUntil(() -> rows(root) == 30);
        // At thirty rows the row count has reached the total, so this second scroll must not fetch
        // again.
        scrollToEnd(root);
        // a request past the total would be answered on loopback well within this second
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(30, rows(root));
        assertFalse(root.findViewById(R.id.empty_hint).isShown());
    }

    private static String serverList() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080/game/msgbox/list?game_id=1001").openStream()) {
            // Spaces are stripped so that the status check below does not depend on the spacing of
            // the reply.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
        }
    }

    /** Unread rows are marked read on the server; a pull on the list fetches them again, now read. */
    @Test
    public void shownMessagesAreMarkedReadAndPullRefreshFetchesAgain() throws Exception {
        View root = open();
        int black = activity.getColor(R.color.textBlack);
        int gray = activity.getColor(R.color.textGray);
        // Right after opening, the first title still has the unread color.
        assertEquals(black, titleColor(root, 0));
        waitUntil(() -> {
            try {
                // Polls the server until no message in its list has status "0" left; checked
                // exceptions are rethrown as AssertionError because the lambda cannot throw them.
                return !serverList().contains("\"status\":\"0\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        View pull = root.findViewById(R.id.pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // A down, two moves and an up, 10 ms apart, drag from y 10 to y 400 at the view's
        // horizontal center to make the pull gesture.
        float[] ys = {10, 40, 200, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], pull.getWidth() / 2f, ys[i], 0);
            pull.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch, as MotionEvent requires.
            e.recycle();
        }
        // The refresh reloads the same four rows, and the first title now has the read color.
        waitUntil(() -> rows(root) == 4 && titleColor(root, 0) == gray);
    }

    /** The login text shows while logged out, the account icon while logged in, and they follow changes. */
    @Test
    public void loginTextOrAccountIconFollowsTheLoginState() {
        // Logs in before opening, so the screen is built in the logged-in state.
        LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", (ok, code, message) -> { });
        waitUntil(LoginManager::isLoggedIn);
        View root = open();
        View text = root.findViewById(R.id.login_text);
        View icon = root.findViewById(R.id.account_icon);
        assertTrue(icon.isShown());
        assertFalse(text.isShown());

        // The views are checked with no wait, so the switch on logout must happen at once.
        UserManager.getInstance().logout();
        assertTrue(text.isShown());
        assertFalse(icon.isShown());

        LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", (ok, code, message) -> { });
        // Login again goes through the server, so the icon has to be waited for.
        waitUntil(icon::isShown);
        assertFalse(text.isShown());
    }
}
