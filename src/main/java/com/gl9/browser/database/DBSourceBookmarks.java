/*
 * Reads and writes the bookmarks table through a lazily created shared instance. The instance
 * takes the writable database from BrowserDatabaseOpenHelper when it is constructed, so that
 * helper's init must run first. Otherwise database stays null and every call fails inside its
 * catch, returning false or null. addBookmark refuses URLs already stored, and getTopBookmarks
 * lists rows by view count, highest first.
 */
package com.gl9.browser.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gl9.browser.database.entity.DBEntityBookmark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBSourceBookmarks {

    private static DBSourceBookmarks _sharedInstance;

    /**
     * Captured at construction; a later init of the helper does not update an existing instance.
     */
    private BrowserDatabaseOpenHelper helper = BrowserDatabaseOpenHelper.sharedInstance();
    private SQLiteDatabase database;

    public static DBSourceBookmarks sharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new DBSourceBookmarks();

        return _sharedInstance;
    }

    public DBSourceBookmarks() {

        if(helper != null) database = helper.getWritableDatabase();
    }

    public boolean addBookmark(String title, String url) {

        DBEntityBookmark bookmark = new DBEntityBookmark();
        bookmark.title = title;
        bookmark.url = url;

        bookmark.createdDate = new Date();

        return this.addBookmark(bookmark);

    }

    public List<DBEntityBookmark> getTopBookmarks() {

        // A count of 0 means no row limit.
        return this.getTopBookmarks(0);
    }

    public List<DBEntityBookmark> getTopBookmarks(int topCount) {

        try {

            String[] columnNames = {
                    BookmarkEntry._ID,
                    BookmarkEntry.COLUMN_NAME_TITLE,
                    BookmarkEntry.COLUMN_NAME_URL,
                    BookmarkEntry.COLUMN_NAME_DATE,
                    BookmarkEntry.COLUMN_NAME_VIEWS
            };

            Cursor c;

            if(topCount == 0) {

                c = database.query(
                        BookmarkEntry.TABLE_NAME,
                        columnNames,
                        null, null, null, null,
                        BookmarkEntry.COLUMN_NAME_VIEWS + " desc");
            } else {

                // A positive topCount is sent as LIMIT text, e.g. 5 returns at most the five most
                // viewed bookmarks.
                c = database.query(
                        BookmarkEntry.TABLE_NAME,
                        columnNames,
                        null, null, null, null,
                        BookmarkEntry.COLUMN_NAME_VIEWS + " desc",
                        "" + topCount);
            }

            // An empty result gives null rather than an empty list, so callers must check for
            // null.
            if(c.isAfterLast()) {
                c.close();
                return null;
            }

            List<DBEntityBookmark> listBookmarks = new ArrayList<>();

            // The cursor starts before the first row, so moving and then reading visits rows 0
            // through count-1, stopping once the last row has been read.
            while (!c.isLast()) {

                c.moveToNext();

                // A row that fails to read, such as one whose date text doesn't match the pattern,
                // is skipped and the rest are still returned.
                try {
                    DBEntityBookmark bookmark = new DBEntityBookmark();
                    // Indexes 0 to 4 follow the order of columnNames above.
                    bookmark.id = c.getString(0);
                    bookmark.title = c.getString(1);
                    bookmark.url = c.getString(2);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    bookmark.createdDate = dateFormat.parse(c.getString(3));
                    bookmark.views = c.getInt(4);

                    listBookmarks.add(bookmark);
                } catch (Exception e){}
            }
            c.close();

            return listBookmarks;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These table and column names are shared with BrowserDatabaseOpenHelper, which creates and
     * fills this table.
     */
    public static class BookmarkEntry implements BaseColumns {

        public static final String TABLE_NAME = "bookmarks";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_DATE = "created_date";
        public static final String COLUMN_NAME_VIEWS = "views";
    }

    public boolean addBookmark(DBEntityBookmark bookmark) {

        try {
            String[] columnNames = {BookmarkEntry._ID};
            // Duplicates are detected by exact URL match only; the title is not compared.
            String[] selectionArgs = {bookmark.url};

            Cursor c = database.query(
                    BookmarkEntry.TABLE_NAME,
                    columnNames,
                    "url=?",
                    selectionArgs, null, null, null);

            if (!c.isAfterLast()) {
                c.close();
                return false;
            }
            //We have duplication
            c.close();

            ContentValues values = new ContentValues();
            values.put(BookmarkEntry.COLUMN_NAME_TITLE, bookmark.title);
            values.put(BookmarkEntry.COLUMN_NAME_URL, bookmark.url);
            values.put(BookmarkEntry.COLUMN_NAME_VIEWS, bookmark.views);

            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A missing creation date is set to now on the passed entity, which changes the
            // caller's object.
            if(bookmark.createdDate == null) bookmark.createdDate = new Date();

            values.put(DBSourceBookmarks.BookmarkEntry.COLUMN_NAME_DATE,
                    dateFormat.format(bookmark.createdDate));

            // insert returns -1 on failure, so true means a new row was written.
            return database.insert(BookmarkEntry.TABLE_NAME, null, values) != -1;

        } catch (Exception e) {
            return false;
        }

    }
}
