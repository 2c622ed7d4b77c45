package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.component.tabs.TabImageView;
import com.gl9.browser.tabs.BrowserTab;
import com.gl9.browser.tabs.TabManager;
import com.gl9.cloudBrowser.R;

/**
 * The tab list that lies under the browser screen while the browser slides away. Each row shows a
 * tab's thumbnail and title; tapping it opens the tab, its close button closes it. "New tab" opens
 * a tab on the home page and "Back" returns to the browser.
 */
public class TabManagerView extends LinearLayout {

    private MainActivity mainActivity;
    private LinearLayout tabList;
    /**
     * The tab that was current when the list was shown: returning to it only slides the browser
     * back, any other current tab (after a close) is loaded.
     */
    private BrowserTab shownTab;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public TabManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        View.inflate(context, R.layout.tab_manager_view, this);
        tabList = (LinearLayout) findViewById(R.id.tabList);

        Button btnNewTab = (Button) findViewById(R.id.btnNewTab);
        btnNewTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserTab tab = TabManager.getSharedInstance().createNewTab(mainActivity.getScreenShot());
                mainActivity.loadTab(tab);
            }
        });

        Button btnReturn = (Button) findViewById(R.id.btnReturnToBrowser);
        btnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserTab currentTab = TabManager.getSharedInstance().getCurrentTab();
                if (currentTab == shownTab) {
                    mainActivity.hideTabManager();
                } else {
                    mainActivity.loadTab(currentTab);
                }
            }
        });
    }

    /**
     * Called each time the tab manager is shown.
     */
    public void updateTabs() {
        shownTab = TabManager.getSharedInstance().getCurrentTab();
        listTabs();
    }

    private void listTabs() {
        tabList.removeAllViews();
        BrowserTab currentTab = TabManager.getSharedInstance().getCurrentTab();

        for (final BrowserTab tab : TabManager.getSharedInstance().getTabs()) {
            View row = View.inflate(getContext(), R.layout.tab_manager_item, null);

            TabImageView thumb = (TabImageView) row.findViewById(R.id.tabThumb);
            if (tab.getScreenShot() != null) {
                thumb.setImageBitmap(tab.getScreenShot());
            }

            TextView title = (TextView) row.findViewById(R.id.tabTitle);
            if (tab.isHomePage()) {
                title.setText(R.string.tabs_home);
            } else if (tab.getTitle() != null && tab.getTitle().length() > 0) {
                title.setText(tab.getTitle());
            } else {
                title.setText(tab.getUrl());
            }

            if (tab == currentTab) {
                row.setBackgroundColor(Color.rgb(187, 222, 251));
            }

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabManager.getSharedInstance().setCurrentTab(tab);
                    mainActivity.loadTab(tab);
                }
            });

            Button btnClose = (Button) row.findViewById(R.id.btnCloseTab);
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabManager.getSharedInstance().closeTab(tab);
                    // The list never goes empty: closing the last tab leaves a new home-page tab.
                    if (TabManager.getSharedInstance().getTabCount() == 0) {
                        TabManager.getSharedInstance().createNewTab(mainActivity.getScreenShot());
                    }
                    listTabs();
                }
            });

            tabList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
