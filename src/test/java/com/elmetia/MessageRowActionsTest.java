/*
 * Presses the views inside the message rows of the screen that LoginLauncher.login opens, and
 * checks the result of each action: reward claim, login prompt, download, deeplink, delete, full
 * text and image preview. row finds a row by title among the ListView's laid-out children, and
 * click presses one view inside that row. openList waits for exactly four children, which the tall
 * screen qualifier makes possible. Server failures are queued with failNext before an action, and
 * outcomes are read back through ShadowToast and the activity's started intents.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.LoginLauncher;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.login.LoginManager;
import com.elmetia.observer.UserManager;
import com.elmetia.open.KTRewardItem;
import com.elmetia.page.LoginPage;
import com.elmetia.res.R;
import com.elmetia.sdk.res.IdRes;
import com.elmetia.snslogin.LoginDeal;
import com.elmetia.widget.LoginWidget;
import com.elmetia.widget.YoMoveImage;
import com.kryptanium.notification.KTNotification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/** The actions of the message rows, in the list that LoginLauncher.login opens. */
@Config(qualifiers = "h1000dp") // all four rows of the stand-in's box on screen
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, which decide "more"
public class MessageRowActionsTest extends SdkTestBase {

    @After
    public void closeAll() {
        LoginLauncher.clearLoginWidget();
        UserManager.getInstance().applyUser(null);
    }

    private static ListView list() {
        LoginWidget w = LoginLauncher.getLoginWidget();
        // Returns null once the widget is cleared.
        return w == null ? null : (ListView) w.getView().findViewById(R.id.msg_list);
    }

    /**
     * Only laid-out children are searched, so a title that is not on screen gives null; the delete
     * test relies on this null.
     */
    private static View row(String title) {
        ListView lv = list();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (!findTexts(lv.getChildAt(i), title).isEmpty()) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static void click(String title, int id) {
        // Throws NullPointerException when no row has the title.
        row(title).findViewById(id).performClick();
    }

    private void openList(boolean loggedIn) {
        // Clears any user first, so a logged-out run really starts logged out.
        UserManager.getInstance().applyUser(null);
        if (loggedIn) {
            LoginDeal.loginWithEmail(null, activity, "player1", "pass1234", (ok, code, message) -> { });
            waitUntil(LoginManager::isLoggedIn);
        }
        LoginLauncher.login(true, 0, null);
        // Four children means the list reply has been bound and laid out.
        waitUntil(() -> list() != null && list().getChildCount() == 4);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void claimMarksTheRowClaimedAndHandsTheRewardsToTheGame() {
        List<Object> posted = new ArrayList<>();
        // Collects the object of each rewards notification, as a game listening for them would.
        Observer game = (o, arg) -> posted.add(((KTNotification) arg).object);
        NotificationCenter.addObserver(game, "elmetia.notification.rewards");
        try {
            openList(true);
            click("Welcome gift", IdRes.msgRewardButton);
            waitUntil(() -> !posted.isEmpty());
            assertEquals("Reward received.", ShadowToast.getTextOfLatestToast());
            List<?> rewards = (List<?>) posted.get(0);
            // The gift holds two rewards: gems first (named Gems, count 100), then energy.
            assertEquals(2, rewards.size());
            KTRewardItem gems = (KTRewardItem) rewards.get(0);
            assertEquals("gems", gems.getId());
            assertEquals("Gems", gems.getName());
            assertEquals(100, gems.getCount());
            assertEquals("energy", ((KTRewardItem) rewards.get(1)).getId());
            TextView button = row("Welcome gift").findViewById(IdRes.msgRewardButton);
            // After the claim the button is disabled and reads Claimed.
            assertFalse(button.isEnabled());
            assertEquals("Claimed", button.getText().toString());
        } finally {
            // Removed in finally, so a failed assertion does not leave the observer registered for
            // later tests.
            NotificationCenter.removeObserver(game);
        }
    }

    @Test
    public void claimWhileLoggedOutPresentsTheLoginPage() {
        openList(false);
        click("Welcome gift", IdRes.msgRewardButton);
        // Idling the main looper for 600 ms lets the page switch finish before the top controller
        // is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(LoginLauncher.getLoginWidget().getTopController() instanceof LoginPage);
    }

    @Test
    public void downloadButtonOpensTheUrlAndReportsThePromotion() {
        openList(false);
        // the report's reply shows only when it fails: 150803 gives the server's text
        server.failNext("game/message/promotion", 150803, "Promotion over");
        click("New game from our studio", IdRes.msgInviteButton);
        // getNextStartedActivity consumes the intent, so the later null check sees only activities
        // started after this point.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.spacecourier", view.getDataString());
        // The toast shows the message the server failed with, which proves the report was sent.
        waitForToast("Promotion over");

        // no network: nothing happens
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click("New game from our studio", IdRes.msgInviteButton);
        // With no active network, the click starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deeplinkOpensTheLinkAndClosesTheSdkScreen() {
        openList(false);
        Dialog screen = ShadowDialog.getLatestDialog();
        click("The summer event has started", IdRes.msgDeeplinkButton);
        // The deeplink click clears the widget first; the intent and the dismissed dialog are
        // checked after that.
        waitUntil(() -> LoginLauncher.getLoginWidget() == null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("examplegame://event/summer", view.getDataString());
        assertFalse(screen.isShowing());
    }

    @Test
    public void longPressThenDeleteRemovesTheRow() {
        openList(true);
        // a restricted account without an end time gets the plain restricted text; the row stays
        server.failNext("game/msgbox/delete", 150105, "");
        // The first pass gets the queued failure, so the restricted text shows and the row stays;
        // the second pass succeeds.
        for (String toast : new String[] {activity.getString(R.string.error_restricted), "Message deleted."}) {
            View row = row("Welcome gift");
            // A long click reveals that row's delete button.
            row.performLongClick();
            View delete = row.findViewById(IdRes.msgDeleteButton);
            assertTrue(delete.isShown());
            delete.performClick();
            waitForToast(toast);
        }
        // The adapter count falls from four to three after the one successful delete.
        assertEquals(3, GalleryAdapter.fromListView(list()).getCount());
        assertNull(row("Welcome gift"));
    }

    @Test
    public void moreShowsTheWholeText() {
        openList(false);
        TextView more = row("Welcome gift").findViewById(IdRes.msgMoreText);
        TextView content = row("Welcome gift").findViewById(IdRes.msgContent);
        assertTrue(more.isShown());
        // The more link shows while the content is cut, and here the line at index 1 is
        // ellipsized.
        assertTrue(content.getLayout().getEllipsisCount(1) > 0);
        more.performClick();
        // Lets the relayout after the click run before the views are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(more.isShown());
        int last = content.getLineCount() - 1;
        // Expanded, the text spans at least three lines and its last line is no longer ellipsized.
        assertTrue(last >= 2);
        assertEquals(0, content.getLayout().getEllipsisCount(last));
    }

    @Test
    public void iconOpensThePreviewAndATapClosesIt() {
        openList(false);
        Dialog screen = ShadowDialog.getLatestDialog();
        click("Welcome gift", IdRes.msgIcon);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview opens as a new dialog on top of the screen.
        assertNotSame(screen, preview);
        YoMoveImage image = preview.findViewById(com.elmetia.resource.Res.IdRes.move_image);
        // The image arrives later, so the test waits for its drawable before touching it.
        waitUntil(() -> image.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(preview.isShowing());
        assertTrue(screen.isShowing());
    }

    @Test
    public void deeplinkErrorsShowTheirTextAndKeepTheScreen() {
        openList(false);
        // With code 150105 the message is read as an end time in seconds, and the expected toast
        // formats 1893456000 × 1000 ms with DateUtil.formatDate.
        server.failNext("game/deeplink/request", 150105, "1893456000");
        click("The summer event has started", IdRes.msgDeeplinkButton);
        waitForToast(activity.getString(R.string.error_restricted_until,
                DateUtil.formatDate(activity, new Date(1893456000L * 1000))));
        server.failNext("game/deeplink/request", 100500, "Server busy");
        click("The summer event has started", IdRes.msgDeeplinkButton);
        // Other codes are shown as ErrorFormatter.format builds them from the code and message.
        waitForToast(ErrorFormatter.format(100500, "Server busy"));
        // Neither failure closes the screen or starts an activity.
        assertNotNull(LoginLauncher.getLoginWidget());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
