/*
 * Builds the most-visited home card when it is constructed. It inflates the shared site-list
 * layout, titles it, reads up to five top histories through a freshly opened HistoryDataSource and
 * adds one tappable row per entry, showing its title. The owning activity comes later through
 * setMainActivity and is read only when a row is tapped.
 */
package com.gl9.browser.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.cloudBrowser.R;

import java.util.List;

/**
 * Home card listing the five most-visited sites from history. Tapping a row opens its URL.
 */
public class HomeItemViewTopVisit extends HomeItemView {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public HomeItemViewTopVisit(Context context) {
        super(context);
        setupView();
    }

    public HomeItemViewTopVisit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void setupView() {
        inflate(getContext(), R.layout.home_item_site_list, this);
        ((TextView) findViewById(R.id.cardTitle)).setText(R.string.homeCardTopVisit);

        LinearLayout siteList = findViewById(R.id.siteList);

        // The source is opened and closed around a single query, and the rows that follow use only
        // the returned SiteHistory objects.
        HistoryDataSource dataSource = new HistoryDataSource(getContext());
        dataSource.open();
        // Null when history is empty, which leaves only the title.
        List<SiteHistory> histories = dataSource.getTopHistories(5);
        // Closed before the null check, so the empty-history return leaves no source open.
        dataSource.close();

        if (histories == null) {
            return;
        }

        for (final SiteHistory history : histories) {
            // Inflated unattached so the row gets siteList's layout params, then added explicitly
            // at the end of the loop.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.home_item_site_row, siteList, false);
            row.setText(history.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is read at click time, so it may be set after construction.
                    if (mainActivity != null) {
                        mainActivity.loadURL(history.getUrl(), true);
                    }
                }
            });
            siteList.addView(row);
        }
    }
}
