/*
 * Coordinates a row of TabPage objects through one lazily created instance. Tabs are added in
 * order and take their index from that order, and a click on a tab runs switchToTab. Switching
 * deselects the other tabs and creates the tab's content page through the PageFactory when it has
 * none or it is closed. It then empties the content area, shows the page through the login widget
 * and tracks an analytics event. init must run before the first switch because it supplies the
 * content container; it also registers the manager for the EventRegistry changes that
 * checkForChanges consumes.
 */
package com.elmetia.tab;

import android.content.Context;
import android.view.ViewGroup;

import com.kryptanium.util.KTLog;
import com.elmetia.analytics.EventTracker;
import com.elmetia.account.LoginLauncher;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppData;
import com.elmetia.observer.EventRegistry;
import com.elmetia.observer.UserManager;
import com.elmetia.page.TitleBarPage;

import java.util.ArrayList;
import java.util.HashMap;

public class TabPageManager implements EventRegistry.EventHandler {
    private static TabPageManager instance;

    private ViewGroup tabIndicatorParent;
    private ViewGroup contentParent;

    private ArrayList<TabInfo> tabInfos;
    private PageFactory pageFactory;

    /**
     * -1 means no tab is active; releaseAllPages and destroy set it back to -1.
     */
    private int currentIndex = -1;

    private TabPageManager() {
    }

    public void init(Context context, ViewGroup tabIndicatorParent, ViewGroup contentParent) {
        this.tabIndicatorParent = tabIndicatorParent;
        this.contentParent = contentParent;
        EventRegistry.getInstance().addListener(this);
    }

    public void setPageFactory(PageFactory factory) {
        this.pageFactory = factory;
    }

    public static TabPageManager getInstance() {
        if (instance == null) {
            instance = new TabPageManager();
        }
        return instance;
    }

    /**
     * The index is the count before adding, so the first tab gets 0, the second 1 and so on; the
     * page needs this index before it is selected.
     */
    public void addTabPage(TabPage tabPage) {
        tabPage.setTabIndex(getTabInfos().size());
        TabInfo pageInfo = new TabInfo();
        pageInfo.selected = false;
        pageInfo.page = tabPage;
        getTabInfos().add(pageInfo);
    }

    private ArrayList<TabInfo> getTabInfos() {
        if (tabInfos == null) {
            tabInfos = new ArrayList<TabInfo>();
        }
        return tabInfos;
    }

    public void onTabClick(TabPage tabPage) {
        selectTab(tabPage);
    }

    /**
     * The tab must have been added through addTabPage, because its index is used to look up its
     * TabInfo. init must also have run, so that contentParent is set.
     */
    private void switchToTab(TabPage tabPage) {
        int index = tabPage.getTabIndex();
        for (TabInfo info : tabInfos) {
            if (info.page != tabPage) {
                info.page.setSelected(false);
            }
        }

        // A page is built only when none exists or the old one is closed. Without a factory the
        // tab keeps its missing page, and the show call below is skipped.
        if (tabPage.getContentPage() == null || tabPage.getContentPage().isClosed()) {
            if (pageFactory != null) {
                TitleBarPage page = pageFactory.createPage(index);
                tabPage.setContentPage(page);
            }
        }
        if (currentIndex >= 0) {
            getCurrentTabPage();
        }
        currentIndex = tabPage.getTabIndex();
        tabPage.setSelected(true);
        // Every tab gets onRefresh, selected or not. The old views are removed before the login
        // widget view may be added again.
        refreshAllTabs();
        clearContentViews();
        getTabInfos().get(currentIndex).selected = true;

        // The tab's page is shown in the login widget (made when none exists yet), which is added
        // to the content area only when it is not showing, after the old views were removed.
        if (LoginLauncher.getLoginWidget() == null) {
            LoginLauncher.createLoginWidget();
        }
        TitleBarPage page = tabPage.getContentPage();
        if (page != null && page.getLoginWidget() == null) {
            LoginLauncher.getLoginWidget().show(AppContext.getContext(), page, null, null);
        }
        if (!LoginLauncher.getLoginWidget().isShowing()) {
            contentParent.addView(LoginLauncher.getLoginWidget().getView());
        }

        onTabSwitched(currentIndex);
        String eventName = tabPage.getCurrentEventName();
        // Tracking needs a non-empty event name, so only indexes 0 to 3 produce an event, and only
        // while AppData.enabled is true.
        if (eventName != null && eventName.length() > 0) {
            if (AppData.enabled) {
                EventTracker.trackEvent(AppContext.getContext(), tabPage.getCurrentEventName(), null);
            }
        }
        if (currentIndex == 4) {
            if (AppData.enabled) {
                if (UserManager.getInstance().getCurrentUser() != null) {
                }
            }
        }

        logTabStates();

    }

    private void clearContentViews() {
        contentParent.removeAllViews();
    }

    /**
     * Indexes at or beyond the tab count are ignored; a negative index reaches ArrayList.get and
     * throws IndexOutOfBoundsException.
     */
    public void selectTabAt(int index) {
        int len = getTabInfos().size();
        if (index < len) {
            TabInfo info = getTabInfos().get(index);
            onTabClick(info.page);
        }
    }

    public TabPage getCurrentTabPage() {
        return getTabPageAt(currentIndex);
    }

    /**
     * Returns null for any position outside 0 to count minus one, including -1 when no tab is
     * active.
     */
    public TabPage getTabPageAt(int position) {
        int len = getTabInfos().size();
        return position >= 0 && len > position ? getTabInfos().get(position).page : null;
    }

    public void selectTab(TabPage tabPage) {
        switchToTab(tabPage);
    }

    private void refreshAllTabs() {
        int len = getTabInfos().size();
        for (int i = 0; i < len; i++) {
            TabInfo pageInfo = getTabInfos().get(i);
            pageInfo.page.onRefresh();
        }
    }

    private void onTabSwitched(int index) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean onEvent() {
        TabPage curPage = getCurrentTabPage();
        if (curPage != null) {
            if (currentIndex == 4) {
                if (AppData.enabled) {
                    if (UserManager.getInstance().getCurrentUser() != null) {
                        HashMap map = new HashMap();
                        map.put("from", "self");

                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs one state code per tab at error level, e.g. "2 1 2 " when the second of three tabs is
     * selected.
     */
    public void logTabStates() {
        if (tabInfos != null) {
            StringBuffer buf = new StringBuffer();
            for (TabInfo info : tabInfos) {
                buf.append(info.page.getSelectedState());
                buf.append(' ');
            }
            KTLog.e("TabPage", buf.toString(), null);
        }
    }


    /**
     * onEvent runs only when EventRegistry hands back a pending change for this manager; the tab
     * loop below runs whether or not one was found.
     */
    public void checkForChanges() {
        if (EventRegistry.getInstance().consumeChange(this) != null) {
            onEvent();
        }
        // let every tab react to changed data
        if (tabInfos != null) {
            for (TabInfo info : tabInfos) {
                if (info.page != null) {
                    info.page.onDataChanged();
                }
            }
        }
    }

    /**
     * createPage receives the tab index and is called only when that tab has no open content page.
     */
    public interface PageFactory {
        TitleBarPage createPage(int position);
    }

    /**
     * Dismisses each tab's content page and marks no tab active but keeps the tabs, so a later
     * switch rebuilds pages through the factory.
     */
    public void releaseAllPages() {
        ArrayList<TabInfo> tabs = getTabInfos();
        for (TabInfo info : tabs) {
            info.page.releaseContentPage();
        }
        currentIndex = -1;
    }

    /**
     * Drops the singleton and the login widget that showed the pages too, so the next getInstance
     * returns a new manager that needs init again.
     */
    public void destroy() {
        EventRegistry.getInstance().unregister(this);
        LoginLauncher.clearLoginWidget();
        currentIndex = -1;
        contentParent = null;
        pageFactory = null;
        tabIndicatorParent = null;
        if (tabInfos != null) {
            tabInfos.clear();
            tabInfos = null;
        }
        instance = null;
    }


    /**
     * Pairs a tab with a selected flag that switchToTab sets for the newly chosen tab.
     */
    class TabInfo {
        TabPage page;
        boolean selected;
    }
}
