/*
 * Builds a host layout of four indicators and a content area around the TabPageManager singleton,
 * then checks selection, indicator taps, releasing pages, change notification and destroy,
 * counting factory builds in built and HostTab's refresh and change calls. A separate test shows
 * pages in PageDialogManager's dialog, where showing a second page dismisses the first. tearDown
 * destroys the manager, clears the login widget, dismisses the page dialog and turns
 * AppData.enabled and logging off, since the manager and these flags are static state shared by
 * all tests.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elmetia.account.LoginLauncher;
import com.elmetia.core.AppData;
import com.elmetia.observer.EventRegistry;
import com.elmetia.page.DescribedTipPage;
import com.elmetia.page.PageDialogManager;
import com.elmetia.page.TitleBarPage;
import com.elmetia.tab.TabPage;
import com.elmetia.tab.TabPageManager;
import com.kryptanium.util.KTLog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A host's tabs through TabPageManager, and pages in PageDialogManager's dialog. */
public class TabsAndPageDialogTest extends SdkTestBase {
    /**
     * Positions the factory was called with, in order, so a rebuilt page shows up as a repeated
     * number.
     */
    private final List<Integer> built = new ArrayList<>();
    /**
     * Entry i of tabs and entry i of indicators belong to the same tab.
     */
    private final HostTab[] tabs = new HostTab[4];
    private final FrameLayout[] indicators = new FrameLayout[4];
    /**
     * Replaced on each host() call, so checks always search the newest content area.
     */
    private FrameLayout content;

    /** The host's tab: counts the manager's calls. */
    class HostTab extends TabPage {
        int refreshes;
        int changes;

        HostTab(android.app.Activity host, ViewGroup indicator) {
            super(host, indicator);
        }

        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        protected void onDataChanged() {
            changes++;
        }
    }

    /** What a host activity does: indicator row and content area, a factory, four tabs. */
    private TabPageManager host() {
        LinearLayout root = new LinearLayout(activity);
        LinearLayout indicators = new LinearLayout(activity);
        content = new FrameLayout(activity);
        root.addView(indicators);
        root.addView(content);
        // The root becomes the activity's content, so the pages are shown and findTexts, which
        // counts only shown views, can find them.
        activity.setContentView(root);
        TabPageManager manager = TabPageManager.getInstance();
        manager.init(activity, indicators, content);
        manager.setPageFactory(position -> {
            built.add(position);
            // Each page's text is "page n", which assertShows searches for.
            return new DescribedTipPage(activity, "page " + position);
        });
        for (int i = 0; i < tabs.length; i++) {
            // this.indicators is the field array; indicators alone is the local row these views
            // are added to.
            this.indicators[i] = new FrameLayout(activity);
            indicators.addView(this.indicators[i]);
            tabs[i] = new HostTab(activity, this.indicators[i]);
            manager.addTabPage(tabs[i]);
        }
        return manager;
    }

    @After
    public void tearDown() {
        // After destroy, getInstance returns a new manager, as releaseDestroyAndChanges shows.
        TabPageManager.getInstance().destroy();
        LoginLauncher.clearLoginWidget();
        PageDialogManager.dismiss();
        AppData.enabled = false;
        KTLog.setLogOn(false);
    }

    private void assertShows(int position) {
        // A condition that is already true makes waitUntil just run the main looper once.
        waitUntil(() -> true);
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one "page n" text must be shown for the selected position and none for any
            // other; the message names the page.
            assertEquals("page " + i, i == position ? 1 : 0, findTexts(content, "page " + i).size());
            assertEquals(i == position, indicators[i].isSelected());
        }
        assertEquals(position, TabPageManager.getInstance().getCurrentTabPage().getTabIndex());
    }

    private boolean tracked(String event) {
        // Tracked events are seen through log lines containing "event " and the event name, so
        // they show only while logging is on.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("event " + event));
    }

    @Test
    public void selectTabAtBuildsShowsRefreshesAndTracks() {
        AppData.enabled = true;
        KTLog.setLogOn(true);
        TabPageManager manager = host();
        manager.selectTabAt(1);
        // Only the selected tab's page is built.
        assertEquals(Arrays.asList(1), built);
        assertShows(1);
        for (HostTab tab : tabs) {
            // A selection refreshes every tab, not only the selected one.
            assertEquals(1, tab.refreshes);
        }
        assertTrue(tracked("elmetia_community_switchingtab_topic"));
        // the same tab again keeps its page
        manager.selectTabAt(1);
        assertEquals(Arrays.asList(1), built);
        assertShows(1);
        // Selecting the same tab again builds nothing and refreshes each tab a second time.
        assertEquals(2, tabs[0].refreshes);
    }

    @Test
    public void indicatorClickSwitchesAndRebuildsTheClosedPage() {
        TabPageManager manager = host();
        manager.selectTabAt(0);
        TitleBarPage first = tabs[0].getContentPage();
        // A tap on an indicator switches tabs and closes the page left, so going back to tab 0
        // builds it again, giving 0, 2, 0.
        indicators[2].performClick();
        assertShows(2);
        assertTrue(first.isClosed());
        indicators[0].performClick();
        assertShows(0);
        assertEquals(Arrays.asList(0, 2, 0), built);
        assertNotSame(first, tabs[0].getContentPage());
        // events are off
        assertFalse(tracked("elmetia_community_switchingtab"));
    }

    @Test
    public void releaseDestroyAndChanges() {
        TabPageManager manager = host();
        manager.selectTabAt(3);
        // Selecting 3 twice builds its page only once.
        manager.selectTabAt(3);
        TitleBarPage shown = tabs[3].getContentPage();
        manager.releaseAllPages();
        waitUntil(() -> true);
        assertTrue(shown.isClosed());
        assertTrue(findTexts(content, "page 3").isEmpty());
        // releaseAllPages closes the shown page, takes it out of the content area and leaves no
        // current tab, so selecting 3 again builds a second page.
        assertNull(manager.getCurrentTabPage());
        manager.selectTabAt(3);
        assertEquals(Arrays.asList(3, 3), built);
        assertShows(3);

        // a change notified: every tab reacts once
        int before = tabs[0].changes;
        // One notifyEmpty reaches every tab's onDataChanged exactly once.
        EventRegistry.getInstance().notifyEmpty();
        for (HostTab tab : tabs) {
            assertEquals(before + 1, tab.changes);
        }

        manager.destroy();
        TabPageManager fresh = TabPageManager.getInstance();
        assertNotSame(manager, fresh);
        assertNull(fresh.getTabPageAt(0));
        // a new host (new views) on the fresh manager
        built.clear();
        // host() adds new views and new tabs to the fresh manager, overwriting the arrays.
        host().selectTabAt(2);
        assertEquals(Arrays.asList(2), built);
        assertShows(2);
    }

    @Test
    public void pageDialogShowsOnePageAtATime() {
        DescribedTipPage first = new DescribedTipPage(activity, "first");
        PageDialogManager.show(first);
        // The latest dialog is the one show just opened.
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        assertTrue(firstDialog.isShowing());
        assertEquals(1, findTexts(firstDialog.getWindow().getDecorView(), "first").size());

        DescribedTipPage second = new DescribedTipPage(activity, "second");
        PageDialogManager.show(second);
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        assertFalse(firstDialog.isShowing());
        // Showing a second page dismisses the first page's dialog and leaves that page with no
        // login widget.
        assertNull(first.getLoginWidget());
        assertTrue(secondDialog.isShowing());
        assertEquals(1, findTexts(secondDialog.getWindow().getDecorView(), "second").size());

        PageDialogManager.dismiss();
        assertFalse(secondDialog.isShowing());
        assertNull(second.getLoginWidget());
        // dismiss hides the dialog, detaches the page and closes it.
        assertTrue(second.isClosed());
    }
}
