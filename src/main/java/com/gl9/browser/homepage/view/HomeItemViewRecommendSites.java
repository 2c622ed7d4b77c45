/*
 * Shows the home page's recommended-site grid. setupView inflates the card, creates the buttons
 * list and requests sites from RecommendSiteDAO, whose success callback hands them to
 * rebuildSites. rebuildSites makes one RecommendSiteButton per site at five-column positions and
 * keeps them in buttons. onConfigurationChanged reuses that list to place the same buttons in one
 * ten-column row in landscape, or a five-column, two-row grid otherwise. A click sends statistics
 * and behaviour events, then opens the site through mainActivity if one has been set.
 */
package com.gl9.browser.homepage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.component.RecommendSiteButton;
import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.dao.imp.RecommendSiteDAO;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.util.BehaveHelper;
import com.gl9.browser.util.HomePageRecommendsHelper;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.UIHelper;
import com.gl9.cloudBrowser.R;

import java.util.ArrayList;
import java.util.List;

public class HomeItemViewRecommendSites extends HomeItemView {
    private GridLayout siteListLayout;
    private List<RecommendSite> sites;
    /**
     * Holds the same button objects as the grid children; layout changes re-add them from here
     * instead of building new ones.
     */
    private List<RecommendSiteButton> buttons;
    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public HomeItemViewRecommendSites(Context context) {
        super(context);
        setupView();
    }

    public HomeItemViewRecommendSites(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void setupView() {
        // Passing this as root attaches the layout at once, so findViewById below can find
        // siteGrid.
        inflate(getContext(), R.layout.home_item_recommend_sites, this);

        siteListLayout = findViewById(R.id.siteGrid);
        // Created before the DAO request because rebuildSites clears it and onConfigurationChanged
        // checks it for null.
        buttons = new ArrayList<>();

        new RecommendSiteDAO().getData(new JSONDAOCallback<RecommendSite>() {
            @Override
            public void onSuccess(List<RecommendSite> result) {
                rebuildSites(result);
            }
        });

        // Started after the request is made; setupView does not wait for the callback.
        HomePageRecommendsHelper.startUpdate(getContext());
    }

    /**
     * Replaces the grid's buttons with one per site, kept in the buttons list too.
     * onConfigurationChanged lays out the buttons list for landscape, now and on each change.
     */
    public void rebuildSites(List<RecommendSite> sites) {
        // A null result keeps the current grid and buttons unchanged.
        if (sites == null) {
            return;
        }

        this.sites = sites;
        siteListLayout.removeAllViews();
        buttons.clear();
        // A landscape layout leaves a single row, too few for the placement below.
        siteListLayout.setRowCount(GridLayout.UNDEFINED);

        for (int i = 0; i < sites.size(); i++) {
            final RecommendSite site = sites.get(i);
            RecommendSiteButton button = new RecommendSiteButton(getContext());
            button.bindSite(site);
            button.setListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first-action flag is cleared right after its event is sent, so later
                    // clicks skip this event unless the setting is set true again.
                    if (SettingManager.getSharedInstance().getFirstAction()) {
                        // The three events share the second argument; the first two send the full
                        // url and the third sends only its domain.
                        StatisticsHelper.sendEvent("3.0 \u9996\u6b21\u52a8\u4f5c", "\u9996\u9875\u63a8\u8350\u7ad9\u70b9", site.getUrl());
                        SettingManager.getSharedInstance().setFirstAction(false);
                    }
                    StatisticsHelper.sendEvent("3.0 \u94fe\u63a5\u5206\u5e03", "\u9996\u9875\u63a8\u8350\u7ad9\u70b9", site.getUrl());
                    StatisticsHelper.sendEvent("3.0 \u57df\u540d\u5206\u5e03", "\u9996\u9875\u63a8\u8350\u7ad9\u70b9", StatisticsHelper.getDomain(site.getUrl()));

                    // Sent on every click, alongside the events above.
                    StatisticsHelper.sendEvent("2.4:First Page Load", "Home Page Recommend Item", site.getUrl());

                    BehaveHelper.sharedInstance().sendEvent(BehaveHelper.BH_RECOMMEND_SITE, "url", site.getUrl(), "title", site.getTitle());

                    // Without mainActivity the events are still sent but no page opens.
                    if (mainActivity != null) {
                        mainActivity.loadURL(site.getUrl(), true);
                    }
                }
            });

            // The initial placement uses the five-column layout, for example i = 7 goes to row 1,
            // column 2; in landscape the buttons are laid out again below.
            int gridRow = i / 5;
            int gridColumn = i % 5;
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(gridRow, 1), GridLayout.spec(gridColumn, 1));
            // 8 dp on each side, converted to pixels for the screen density; the landscape layout
            // uses 4 dp.
            layoutParams.setMargins(UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8));
            siteListLayout.addView(button, layoutParams);
            buttons.add(button);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Called directly on the current configuration; it removes the buttons just added and
            // places them again.
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Returns early if setupView has not yet created the list or found the grid.
        if (buttons == null) {
            return;
        }
        if (siteListLayout == null) {
            return;
        }

        // Each button must be detached before re-adding, since Android throws when addView gets a
        // view that already has a parent.
        siteListLayout.removeAllViews();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape: all buttons in a single row
            siteListLayout.setColumnCount(10);
            siteListLayout.setRowCount(1);

            for (int i = 0; i < buttons.size(); i++) {
                // All buttons share row 0; the column is i modulo 10, so i = 3 goes to column 3
                // and i = 12 to column 2.
                int gridColumn = i % 10;
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(gridColumn, 1));
                layoutParams.setMargins(UIHelper.dpToPixel(getContext(), 4), UIHelper.dpToPixel(getContext(), 4), UIHelper.dpToPixel(getContext(), 4), UIHelper.dpToPixel(getContext(), 4));
                siteListLayout.addView(buttons.get(i), layoutParams);
            }
        } else {
            // Five columns and two rows give room for ten buttons.
            siteListLayout.setColumnCount(5);
            siteListLayout.setRowCount(2);

            for (int i = 0; i < buttons.size(); i++) {
                // i = 3 lands in row 0, column 3 and i = 5 starts row 1 at column 0.
                int gridRow = i / 5;
                int gridColumn = i % 5;
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(gridRow, 1), GridLayout.spec(gridColumn, 1));
                layoutParams.setMargins(UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8), UIHelper.dpToPixel(getContext(), 8));
                siteListLayout.addView(buttons.get(i), layoutParams);
            }
        }
    }
}
