/*
 * Owns the app's SQLite database file and its schema. init must run once with a Context before
 * sharedInstance returns anything non-null. When the database is opened, SQLiteOpenHelper calls
 * onCreate for a new file or onUpgrade for an older version. Both paths create the tables before
 * filling them: bookmarks are copied from BookmarkManager, three default home cards are added and
 * five default sites are seeded into history.
 */
package com.gl9.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gl9.browser.history.Bookmark;
import com.gl9.browser.history.BookmarkManager;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.browser.homepage.item.HomeListItem;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class BrowserDatabaseOpenHelper extends SQLiteOpenHelper {

    private static BrowserDatabaseOpenHelper _sharedInstance;

    private static final String DB_NAME = "browser.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 3;
    /**
     * Kept for seeding history; fillTopVisited skips that step when it is null.
     */
    private Context context;

    public static BrowserDatabaseOpenHelper sharedInstance() {

        // Returns null until init has been called.
        return _sharedInstance;
    }

    public static void init(final Context context) {

        // Each call replaces the shared helper, but callers that already hold the previous one
        // keep it.
        _sharedInstance = new BrowserDatabaseOpenHelper(context);

    }

    public BrowserDatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table download_task " +
                "(_id integer primary key autoincrement," +
                "url varchar(255)," +
                "file_name varchar(255)," +
                "file_path varchar(255)," +
                "finish_date datetime," +
                "size_in_byte integer)");

        db.execSQL("create table bookmarks " +
                "(_id integer primary key autoincrement," +
                "url varchar(255)," +
                "title varchar(255)," +
                "views integer," +
                "created_date datetime)");

        db.execSQL("create table homecards " +
                "(_id integer primary key autoincrement," +
                "order_in_list integer," +
                "removed integer," +
                "card_type integer," +
                "title varchar(255)," +
                "config varchar(255)," +
                "views integer," +
                "created_date datetime)");

        // The bookmark copy and the default cards write through the db passed in. Calling
        // getWritableDatabase from inside onCreate would fail as a recursive open.
        copyBookmarksFromRealm(db);
        fillDefaultCards(db);
        fillTopVisited(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps are cumulative: an upgrade from 1 to 3 runs this block and the next one, while
        // 2 to 3 runs only the next.
        if(oldVersion == 1 && newVersion >= 2) {

            db.execSQL("create table bookmarks " +
                    "(_id integer primary key autoincrement," +
                    "url varchar(255)," +
                    "title varchar(255)," +
                    "views integer," +
                    "created_date datetime)");

            copyBookmarksFromRealm(db);
        }

        if(oldVersion <= 2 && newVersion >= 3) {

            db.execSQL("create table homecards " +
                    "(_id integer primary key autoincrement," +
                    "order_in_list integer," +
                    "removed integer," +
                    "card_type integer," +
                    "title varchar(255)," +
                    "config varchar(255)," +
                    "views integer," +
                    "created_date datetime)");

            fillDefaultCards(db);
            fillTopVisited(db);
        }
    }

    private void fillDefaultCards(SQLiteDatabase db) {

        // Uses the constructor that wraps the given db, so the shared instance is not needed
        // during creation or upgrade. On the freshly created table the cards get orders 1, 2 and 3
        // in this call order.
        DBSourceHomeCards homeCard = new DBSourceHomeCards(db);
        homeCard.addHomeCard(HomeListItem.TYPE_RECOMMEND_SITE);
        homeCard.addHomeCard(HomeListItem.TYPE_TOP_VISIT);
        homeCard.addHomeCard(HomeListItem.TYPE_BOOKMARKS);
    }

    private void fillTopVisited(SQLiteDatabase db) {

        if(context != null) {
            HistoryDataSource dataSource = new HistoryDataSource(context);
            dataSource.open();

            addTopVisited(dataSource, "https://m.jd.com/", "京东 - 正品低价，品质保障");
            addTopVisited(dataSource, "https://m.autohome.com.cn", "汽车之家");
            addTopVisited(dataSource, "https://m.58.com", "58 同城");
            addTopVisited(dataSource, "https://m.anjuke.com", "安居客");
            addTopVisited(dataSource, "https://m.taobao.com", "淘宝");
            dataSource.close();
        }
    }

    private void addTopVisited(HistoryDataSource dataSource, String url, String title) {
        SiteHistory siteHistory = new SiteHistory();
        siteHistory.setUrl(url);
        siteHistory.setTitle(title);
        siteHistory.setLastUpdate(new Date(new java.util.Date().getTime()));
        // Every seeded site starts with one visit.
        siteHistory.setAccessCount(1);

        dataSource.addHistory(siteHistory);
    }

    private void copyBookmarksFromRealm(final SQLiteDatabase db) {

        // Inserts one row for each bookmark BookmarkManager lists, without any duplicate check.
        for (Bookmark bookmark : BookmarkManager.sharedInstance().listBookmarks()) {

            ContentValues values = new ContentValues();
            values.put(DBSourceBookmarks.BookmarkEntry.COLUMN_NAME_TITLE, bookmark.title);
            values.put(DBSourceBookmarks.BookmarkEntry.COLUMN_NAME_URL, bookmark.url);
            values.put(DBSourceBookmarks.BookmarkEntry.COLUMN_NAME_VIEWS, bookmark.views);

            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A missing creation date is set to now on the bookmark object itself, so that object
            // changes as a side effect.
            if(bookmark.created == null) bookmark.created = new java.util.Date();

            // Stored as text in yyyy-MM-dd HH:mm:ss, the same pattern DBSourceBookmarks parses
            // when reading.
            values.put(DBSourceBookmarks.BookmarkEntry.COLUMN_NAME_DATE,
                    dateFormat.format(bookmark.created));

            db.insert(DBSourceBookmarks.BookmarkEntry.TABLE_NAME, null, values);
        }
    }
}
