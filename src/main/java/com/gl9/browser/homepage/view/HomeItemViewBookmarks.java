/*
 * Builds the bookmarks home card when it is constructed. It inflates the shared site-list layout,
 * titles it, reads up to five top bookmarks synchronously and adds one tappable row per bookmark,
 * so the rows show the bookmarks as they were at construction. The owning activity comes
 * separately through setMainActivity and is consulted only when a row is tapped.
 */
package com.gl9.browser.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.database.entity.DBEntityBookmark;
import com.gl9.cloudBrowser.R;

import java.util.List;

/**
 * Home card listing the five most-viewed bookmarks. Tapping a row opens its URL.
 */
public class HomeItemViewBookmarks extends HomeItemView {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public HomeItemViewBookmarks(Context context) {
        super(context);
        setupView();
    }

    public HomeItemViewBookmarks(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void setupView() {
        // Passing this as root attaches the layout's views directly to this card, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.home_item_site_list, this);
        ((TextView) findViewById(R.id.cardTitle)).setText(R.string.homeCardBookmarks);

        LinearLayout siteList = findViewById(R.id.siteList);

        // Null when there are no bookmarks, which leaves only the title.
        List<DBEntityBookmark> bookmarks = DBSourceBookmarks.sharedInstance().getTopBookmarks(5);

        if (bookmarks == null) {
            return;
        }

        for (final DBEntityBookmark bookmark : bookmarks) {
            // Inflated without attaching so the row takes its layout params from siteList, then
            // added explicitly at the end of the loop.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.home_item_site_row, siteList, false);
            row.setText(bookmark.title);
            // Each listener captures its own bookmark, so a tap opens that row's URL.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is read at click time, so it may be set after construction.
                    if (mainActivity != null) {
                        mainActivity.loadURL(bookmark.url, true);
                    }
                }
            });
            siteList.addView(row);
        }
    }
}
