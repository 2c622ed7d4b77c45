/*
 * Builds the menu panel from menu_view and wires each entry to a MainActivity method.
 * setMainActivity must be called before any entry is tapped, because every handler calls through
 * that activity. show and hide only switch visibility between VISIBLE and GONE. Every entry hides
 * the panel before it acts, so a view or screen it opens has no menu over it.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gl9.browser.MainActivity;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.download.view.DownloadCenterActivity;
import com.gl9.cloudBrowser.R;

import java.util.List;

/**
 * The menu panel above the toolbar. Each entry closes the panel, then does its one thing.
 */
public class MenuView extends LinearLayout {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The layout is inflated into this view itself, so the findViewById calls below find the
        // entries as its children.
        View.inflate(context, R.layout.menu_view, this);

        findViewById(R.id.menuAddBookmark).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // [url, title], or null when no page is loaded.
                List<String> urlAndTitle = mainActivity.getCurrentUrlAndTitle();
                // added is false both when no page is loaded and when addBookmark reports failure,
                // and both cases get the same "not added" toast.
                boolean added = urlAndTitle != null
                        && DBSourceBookmarks.sharedInstance().addBookmark(urlAndTitle.get(1), urlAndTitle.get(0));
                Toast.makeText(getContext(), added ? R.string.menu_bookmark_added : R.string.menu_bookmark_not_added,
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.menuBookmarks).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mainActivity.showBookmarkView();
            }
        });

        findViewById(R.id.menuHistory).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mainActivity.showHistoryView();
            }
        });

        findViewById(R.id.menuDownloads).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // Downloads open as a separate activity, not as a view inside the main screen.
                mainActivity.startActivity(new Intent(mainActivity, DownloadCenterActivity.class));
            }
        });

        findViewById(R.id.menuSettings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mainActivity.showSettings();
            }
        });

        findViewById(R.id.menuExit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mainActivity.exitApp();
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        setVisibility(GONE);
    }
}
