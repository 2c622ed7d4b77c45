/*
 * Keeps browsing history in a SQLite "history" table, one row per url with title, access count and
 * last-update time in epoch milliseconds. open() must run before any query because every method
 * uses the database field directly. addHistory inserts new urls and bumps the count of known ones.
 * The read methods map cursor rows into SiteHistory objects by fixed column index, ordered by
 * access count or by date.
 */
package com.gl9.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class HistoryDataSource {
    private HistorySQLiteHelper helper;
    private SQLiteDatabase database;
    /**
     * The order matters because rows are read by index: 0 id, 1 url, 2 title, 3 access_count, 4
     * last_update.
     */
    private String[] columns = {"_id", "url", "title", "access_count", "last_update"};

    public HistoryDataSource(Context context) {
        this.helper = new HistorySQLiteHelper(context);
    }

    /**
     * Later calls keep the existing handle while it is open; after close() they open a new one.
     */
    public void open() throws SQLiteException {
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.helper.getWritableDatabase();
        }
    }

    /**
     * The database field is left set, but open() sees it closed and fetches a new handle.
     */
    public void close() {
        this.helper.close();
    }

    public void addHistory(SiteHistory history) {
        // A null or empty title or url makes the call return without writing anything.
        if (history.getTitle() == null || history.getUrl() == null || history.getTitle().length() == 0 || history.getUrl().length() == 0) {
            return;
        }

        Cursor tmpCursor = this.database.query("history", this.columns, "url=?", new String[]{history.getUrl()}, null, null, null);
        // A fresh cursor is after-last only when it has no rows, so this branch means the url is
        // new.
        if (tmpCursor.isAfterLast()) {

            ContentValues values = new ContentValues();
            values.put("url", history.getUrl());
            values.put("title", history.getTitle());
            values.put("access_count", history.getAccessCount());
            values.put("last_update", history.getLastUpdate().getTime());
            this.database.insert("history", null, values);
        }
        else {
            tmpCursor.moveToFirst();

            ContentValues values = new ContentValues();
            values.put("title", history.getTitle());
            Log.e("access count", "" + tmpCursor.getInt(3));
            // The stored count plus one is written. The count carried by history is used only on
            // the first insert.
            values.put("access_count", tmpCursor.getInt(3) + 1);
            values.put("last_update", history.getLastUpdate().getTime());
            // The row is matched by its stored _id, read as a string for the selection argument.
            this.database.update("history", values, "_id=?", new String[] {tmpCursor.getString(0)});
        }
        tmpCursor.close();
    }

    public List<SiteHistory> getTopHistories() {
        // A null keyword selects every row, ordered by access count descending.
        return this.getHistoriesByKeyword(null);
    }

    public List<SiteHistory> getTopHistories(int count) {
        return this.getHistoriesByKeyword(null, count);
    }

    public void clearAllHistory() {
        this.database.delete("history", null, null);
    }
    public int getHistoriesCount() {
        // Gives a single-row result, so one moveToNext puts the cursor on it.
        Cursor tmpCursor = this.database.query("history", new String[]{"count(_id)"}, null, null, null, null, null);
        tmpCursor.moveToNext();
        int count = tmpCursor.getInt(0);
        tmpCursor.close();
        return count;
    }
    public List<SiteHistory> getHistoriesOrderByDate() {
        Cursor cursor = database.query("history", this.columns, null, null, null, null, "last_update desc");

        List<SiteHistory> result = new ArrayList<SiteHistory>();
        // No rows gives null, not an empty list, so callers must check for null.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        // The cursor starts at -1 and is advanced before each read. It stops on the last row or
        // once the position reaches 100, so at most 101 rows are returned. For example, 3 rows
        // give positions 0, 1 and 2, and the loop then stops on isLast.
        while (!cursor.isLast() && cursor.getPosition() < 100) {
            cursor.moveToNext();
            SiteHistory site = new SiteHistory();
            site.setUrl(cursor.getString(1));
            site.setTitle(cursor.getString(2));
            site.setAccessCount(cursor.getInt(3));
            site.setLastUpdate(new Date(cursor.getLong(4)));
            result.add(site);
        }

        cursor.close();

        return result;
    }
    public List<SiteHistory> getHistoriesByKeyword(String keyword) {
        return this.getHistoriesByKeyword(keyword, 0);
    }
    public List<SiteHistory> getHistoriesByKeyword(String keyword, int count) {
        Cursor cursor;
        if (keyword == null) {
            // A count of zero or below means no LIMIT clause.
            if (count <= 0) {
                cursor = this.database.query("history", this.columns, null, null, null, null, "access_count desc");
            }
            else {
                cursor = this.database.query("history", this.columns, null, null, null, null, "access_count desc", "" + count);
            }
        }
        else {
            // sqlEscapeString quotes the pattern and doubles any single quote, so "news" becomes
            // '%news%' and matches urls containing it. An underscore in the keyword still acts as
            // a one-character wildcard in LIKE.
            String keywordString = DatabaseUtils.sqlEscapeString("%" + keyword + "%");
            if (count <= 0) {
                cursor = this.database.query("history", this.columns, "url like " + keywordString, null, null, null, "access_count desc");
            }
            else {
                cursor = this.database.query("history", this.columns, "url like " + keywordString, null, null, null, "access_count desc", "" + count);
            }

        }

        List<SiteHistory> result = new ArrayList<SiteHistory>();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        while (!cursor.isLast() && cursor.getPosition() < 100) {
            cursor.moveToNext();
            SiteHistory site = new SiteHistory();
            site.setUrl(cursor.getString(1));
            site.setTitle(cursor.getString(2));
            site.setAccessCount(cursor.getInt(3));
            site.setLastUpdate(new Date(cursor.getLong(4)));
            result.add(site);
        }

        cursor.close();

        Log.e("result count", "" + result.size());

        return result;
    }
}
