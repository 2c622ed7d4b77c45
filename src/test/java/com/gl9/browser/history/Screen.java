/*
 * Shared helpers for the history, bookmark and suggestion tests: start MainActivity and settle the
 * main looper, find the page's web view and the address field, read the URL last loaded, and tap
 * or read ListView rows.
 */
package com.gl9.browser.history;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.component.MainWebView;
import com.gl9.cloudBrowser.R;

import org.robolectric.Robolectric;

import java.sql.Date;
import java.time.Duration;

/** Starts the app as its host does and reads the browser screen for the tests beside it. */
final class Screen {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs main-looper work due within one second of virtual time, so queued UI updates finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static MainWebView webView(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.frameLayout);
        // The current page's web view is the first child of the frame container.
        return (MainWebView) container.getChildAt(0);
    }

    static EditText addressField(MainActivity activity) {
        ViewGroup bar = activity.findViewById(R.id.txtAddressBar);
        // Returns the first direct child of the address bar that is an EditText.
        for (int i = 0; ; i++) {
            if (bar.getChildAt(i) instanceof EditText) return (EditText) bar.getChildAt(i);
        }
    }

    static String loaded(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Taps a laid-out row, as a finger would. */
    static void tapRow(ListView list, int position) {
        // Idling first lets the list lay out its rows; getChildAt(position) then equals the
        // adapter position only while the list is scrolled to the top.
        idle();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static String rowUrl(ListView list, int position) {
        // Builds a fresh row view from the adapter and reads its tag, which holds the row's URL,
        // so the row need not be on screen.
        return (String) list.getAdapter().getView(position, null, list).getTag();
    }

    static SiteHistory visit(String url, String title, Date date) {
        SiteHistory history = new SiteHistory();
        history.setUrl(url);
        history.setTitle(title);
        // Each visit counts as one access.
        history.setAccessCount(1);
        history.setLastUpdate(date);
        return history;
    }
}
