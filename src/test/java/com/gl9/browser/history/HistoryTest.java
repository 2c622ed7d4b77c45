/*
 * Tests the history store and the history view. Finished page loads are recorded by URL, so a
 * revisit raises the access count, and pages without a title are skipped. The view opened from the
 * menu lists the newest visits first by full date and closes on a row tap or Back.
 * HistoryDataSource keyword queries match URLs only and return null when nothing matches, and top
 * histories are ranked by access count.
 */
package com.gl9.browser.history;

import static com.gl9.browser.history.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.MainWebView;
import com.gl9.browser.component.SiteHistoryView;
import com.gl9.cloudBrowser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test
    public void eachFinishedLoadIsRecordedOnceAndCountedButUntitledPagesAreNot() {
        MainActivity activity = start();
        HistoryDataSource history = new HistoryDataSource(activity);
        history.open();
        for (int i = 0; i < 2; i++) {
            activity.loadURL("http://example.com/", false);
            MainWebView page = webView(activity);
            // The client's onPageFinished is invoked directly after each loadURL to report the
            // finished load.
            shadowOf(page).getWebViewClient().onPageFinished(page, "http://example.com/");
        }
        List<SiteHistory> rows = history.getHistoriesByKeyword("example.com");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getAccessCount());

        // A freshly inflated web view has no title, so its finished load adds no row, and the
        // lookup yields null rather than an empty list.
        MainWebView untitled = (MainWebView) View.inflate(activity, R.layout.main_webview, null);
        shadowOf(untitled).getWebViewClient().onPageFinished(untitled, "http://untitled.example/");
        assertNull(history.getHistoriesByKeyword("untitled"));
    }

    @Test
    public void historyViewFromMenuListsNewestFirstTapOpensBackHides() {
        MainActivity activity = start();
        HistoryDataSource history = new HistoryDataSource(activity);
        history.open();
        // Day of month alone would put January 31st before February 1st.
        history.addHistory(visit("http://jan31.example/", "Jan", Date.valueOf("2020-01-31")));
        history.addHistory(visit("http://feb01.example/", "Feb", Date.valueOf("2020-02-01")));

        activity.showMenu();
        activity.findViewById(R.id.menuHistory).performClick();
        SiteHistoryView view = activity.findViewById(R.id.historyView);
        ListView list = view.findViewById(R.id.historyList);
        assertTrue(view.isShown());
        // the five sites seeded today come first
        assertEquals(7, list.getAdapter().getCount());
        // Both older visits come after the five seeded today, February 1st ahead of January 31st.
        assertEquals("http://feb01.example/", rowUrl(list, 5));
        assertEquals("http://jan31.example/", rowUrl(list, 6));

        tapRow(list, 0);
        // Tapping a row loads that row's URL and hides the view.
        assertEquals(rowUrl(list, 0), loaded(activity));
        assertFalse(view.isShown());

        activity.showHistoryView();
        // Back while the view is shown hides it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(view.isShown());
    }

    @Test
    public void keywordMatchesUrlsOnlyTopHistoriesGoByCountAndRevisitsUpdateTheRow() {
        HistoryDataSource history = new HistoryDataSource(RuntimeEnvironment.getApplication());
        history.open();
        history.addHistory(visit("http://news.example/", "Sports news", Date.valueOf("2020-01-01")));
        history.addHistory(visit("http://sports.example/", "Old", Date.valueOf("2020-01-01")));
        history.addHistory(visit("http://sports.example/", "New", Date.valueOf("2020-03-01")));
        // Rows with an empty URL or empty title are rejected, so of five adds only news and sports
        // remain, giving 2.
        history.addHistory(visit("", "No url", Date.valueOf("2020-01-01")));
        history.addHistory(visit("http://notitle.example/", "", Date.valueOf("2020-01-01")));
        assertEquals(2, history.getHistoriesCount());
        history.close();
        history.open(); // opens the database again
        assertEquals(2, history.getHistoriesCount());

        // "sports" is in news's title but not its URL, so only sports.example matches.
        List<SiteHistory> sports = history.getHistoriesByKeyword("sports");
        assertEquals(1, sports.size());
        // The second sports visit updated the existing row: newest title "New", count 1 + 1 = 2,
        // date 2020-03-01.
        assertEquals("New", sports.get(0).getTitle());
        assertEquals(2, sports.get(0).getAccessCount());
        assertEquals(Date.valueOf("2020-03-01"), sports.get(0).getLastUpdate());
        assertNull(history.getHistoriesByKeyword("nowhere"));

        // A limit of 1 returns the most-visited row, sports with 2; without a limit news follows
        // second.
        List<SiteHistory> top = history.getTopHistories(1);
        assertEquals(1, top.size());
        assertEquals("http://sports.example/", top.get(0).getUrl());
        assertEquals("http://news.example/", history.getTopHistories().get(1).getUrl());
    }
}
