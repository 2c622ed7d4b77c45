package com.gl9.browser.tabs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs, in the order they were opened, and which one is current.
 */
public class TabManager {

    private static TabManager _sharedInstance;

    public static TabManager getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TabManager();
        }
        return _sharedInstance;
    }

    private final List<BrowserTab> tabs = new ArrayList<>();
    private BrowserTab currentTab;

    public int getTabCount() {
        return tabs.size();
    }

    public List<BrowserTab> getTabs() {
        return tabs;
    }

    /**
     * Adds a tab showing the home page, with the given thumbnail, and makes it the current one.
     */
    public BrowserTab createNewTab(Bitmap screenShot) {
        BrowserTab tab = new BrowserTab();
        tab.setIsHomePage(true);
        tab.setScreenShot(screenShot);
        tabs.add(tab);
        currentTab = tab;
        return tab;
    }

    public BrowserTab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(BrowserTab tab) {
        this.currentTab = tab;
    }

    /**
     * Removes the tab. When it was the current one, the tab that took its place in the list (or
     * the one before it, for the last) becomes current; with no tab left there is none.
     */
    public void closeTab(BrowserTab tab) {
        int index = tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        tabs.remove(index);
        if (tab == currentTab) {
            if (tabs.isEmpty()) {
                currentTab = null;
            } else {
                currentTab = tabs.get(Math.min(index, tabs.size() - 1));
            }
        }
    }
}
