/*
 * Creates and opens history.db through SQLiteOpenHelper, which calls onCreate to build the history
 * table the first time the file is missing.
 */
package com.gl9.browser.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns history.db and its "history" table. last_update holds milliseconds since the epoch.
 */
public class HistorySQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;

    public HistorySQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when history.db does not exist yet, so changing this schema alone leaves existing
     * installs on the old table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table history " +
                "(_id integer primary key autoincrement," +
                "url varchar(255)," +
                "title varchar(255)," +
                "access_count integer," +
                "last_update integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
