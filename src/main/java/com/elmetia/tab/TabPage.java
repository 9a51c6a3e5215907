/*
 * Represents one tab: a clickable indicator view, its position in the tab bar and the TitleBarPage
 * shown when the tab is active. Clicking the indicator asks the shared TabPageManager to select
 * this tab; the manager creates or reuses the content page and toggles the selected state.
 * onRefresh and onDataChanged are empty hooks that the manager calls on every switch and on
 * checkForChanges.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.page.TitleBarPage;

public class TabPage {
    protected Activity activity;
    protected ViewGroup tabIndicator;
    /**
     * Stays 0 until TabPageManager.addTabPage sets it to the tab's position.
     */
    protected int tabIndex;

    private TitleBarPage contentPage;

    /**
     * tabIndicator must be non-null here, since the click listener is attached to it right away.
     */
    public TabPage(Activity activity, ViewGroup tabIndicator) {
        this.activity = activity;
        this.tabIndicator = tabIndicator;
        initialize();
    }

    private void initialize() {
        initLayout();
        bindIndicatorClick();
    }

    private void initLayout() {
    }

    private void bindIndicatorClick() {
        tabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabPageManager.getInstance().selectTab(TabPage.this);
            }
        });
    }

    /**
     * Indexes 0 to 3 map to analytics event names. Any other index, e.g. 4, yields null, which the
     * manager treats as no event to track.
     */
    public static String eventNameForIndex(int index) {
        String eventName = null;
        switch (index) {
            case 0:
                eventName = "elmetia_community_switchingtab_home";
                break;
            case 1:
                eventName = "elmetia_community_switchingtab_topic";
                break;
            case 2:
                eventName = "elmetia_community_switchingtab_friend";
                break;
            case 3:
                eventName = "elmetia_community_switchingtab_profile";
                break;
            default:
                break;
        }
        return eventName;
    }


    public void onRefresh() {

    }

    public TitleBarPage getContentPage() {
        return contentPage;
    }

    public void setContentPage(TitleBarPage page) {
        this.contentPage = page;
    }

    /**
     * Dropping the reference makes the next switch to this tab build a fresh page through the
     * manager's factory.
     */
    public void releaseContentPage() {
        if (contentPage != null) {
            contentPage.dismissWithAnimation(activity, null, null);
            contentPage = null;
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    public String getCurrentEventName() {
        return eventNameForIndex(tabIndex);
    }

    protected void onDataChanged() {

    }

    public void setSelected(boolean hasSelected) {
        if (tabIndicator != null) {
            tabIndicator.setSelected(hasSelected);
        }
    }

    /**
     * Returns 0 with no indicator, 1 when it is selected and 2 when it is not; logTabStates prints
     * these codes.
     */
    public int getSelectedState() {
        return tabIndicator != null ? (tabIndicator.isSelected() ? 1 : 2) : 0;
    }

}
