/*
 * Tests bookmark storage and the browser.db schema through the app's database classes. One test
 * bookmarks a page twice from the menu and checks that a single row exists and that a duplicate
 * URL is rejected. It also checks that the bookmarks view orders rows by view count and that a tap
 * loads the URL and closes the view. The others check that a new or upgraded database ends at
 * version 3 with three home cards and five seeded history sites. BookmarkManager's bookmarks are
 * copied only when the bookmarks table is newly created.
 */
package com.gl9.browser.history;

import static com.gl9.browser.history.Screen.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.SiteHistoryView;
import com.gl9.browser.database.BrowserDatabaseOpenHelper;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.database.DBSourceHomeCards;
import com.gl9.browser.database.entity.DBEntityBookmark;
import com.gl9.cloudBrowser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test
    public void menuBookmarksThePageOnceAndBookmarksViewListsMostViewedFirst() {
        MainActivity activity = start();
        activity.loadURL("http://example.com/", false);
        // Two menu taps on the same page still yield one bookmark.
        for (int i = 0; i < 2; i++) {
            activity.showMenu();
            activity.findViewById(R.id.menuAddBookmark).performClick();
        }
        DBSourceBookmarks bookmarks = DBSourceBookmarks.sharedInstance();
        List<DBEntityBookmark> all = bookmarks.getTopBookmarks();
        assertEquals(1, all.size());
        assertEquals("http://example.com/", all.get(0).url);
        // addBookmark returns false for a URL already stored, whatever the title.
        assertFalse(bookmarks.addBookmark("Again", "http://example.com/"));

        DBEntityBookmark popular = new DBEntityBookmark();
        popular.title = "Popular";
        popular.url = "http://popular.example/";
        // Five views put this row ahead of example.com, which is listed second.
        popular.views = 5;
        assertTrue(bookmarks.addBookmark(popular));

        activity.showMenu();
        activity.findViewById(R.id.menuBookmarks).performClick();
        SiteHistoryView view = activity.findViewById(R.id.historyView);
        ListView list = view.findViewById(R.id.historyList);
        assertTrue(view.isShown());
        assertEquals("http://popular.example/", rowUrl(list, 0));
        assertEquals("http://example.com/", rowUrl(list, 1));
        tapRow(list, 0);
        assertEquals("http://popular.example/", loaded(activity));
        assertFalse(view.isShown());
    }

    @Test
    public void creationMakesTablesSeedsCardsAndSitesAndCopiesRealmBookmarks() {
        Context context = RuntimeEnvironment.getApplication();
        // The bookmark is added before the database is first opened, so creation has something to
        // copy.
        BookmarkManager.sharedInstance().addBookmark("Realm", "http://realm.example/");
        SQLiteDatabase db = BrowserDatabaseOpenHelper.sharedInstance().getWritableDatabase();

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "download_task"));
        assertEquals(3, new DBSourceHomeCards(db).getCards().size());
        assertEquals(5, history(context).getTopHistories().size());
        List<DBEntityBookmark> copied = DBSourceBookmarks.sharedInstance().getTopBookmarks();
        assertEquals(1, copied.size());
        assertEquals("http://realm.example/", copied.get(0).url);
    }

    @Test
    public void upgradeFromVersionOneOrTwoAddsOnlyTheMissingTables() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkManager.sharedInstance().addBookmark("Realm", "http://realm.example/");
        for (int version = 1; version <= 2; version++) {
            // Each round starts from a hand-made old file: version 1 has only download_task, and
            // version 2 also has bookmarks.
            context.deleteDatabase("browser.db");
            SQLiteDatabase old = context.openOrCreateDatabase("browser.db", 0, null);
            old.execSQL("create table download_task (_id integer primary key autoincrement, url varchar(255))");
            if (version == 2) {
                old.execSQL("create table bookmarks (_id integer primary key autoincrement,"
                        + " url varchar(255), title varchar(255), views integer, created_date datetime)");
            }
            old.setVersion(version);
            old.close();

            // A new helper instance, not the shared one, opens the rebuilt file, so the upgrade
            // runs on every round.
            SQLiteDatabase db = new BrowserDatabaseOpenHelper(context).getWritableDatabase();
            assertEquals(3, db.getVersion());
            assertEquals(3, new DBSourceHomeCards(db).getCards().size());
            // version 1 had no bookmarks table: the Realm bookmarks are copied into the new one
            assertEquals(version == 1 ? 1 : 0, DatabaseUtils.queryNumEntries(db, "bookmarks"));
            db.close();
        }
        // After both upgrades the five seeded history sites are present.
        assertEquals(5, history(context).getTopHistories().size());
    }

    /**
     * Returns an opened HistoryDataSource; the callers leave it open.
     */
    private static HistoryDataSource history(Context context) {
        HistoryDataSource history = new HistoryDataSource(context);
        history.open();
        return history;
    }
}
