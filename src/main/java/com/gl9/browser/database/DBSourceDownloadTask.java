/*
 * Stores and reads finished downloads as rows of download_task, fetching
 * BrowserDatabaseOpenHelper's database on every call. addTask writes a DownloadTask and gives it
 * the new row id, and getFinishedTask rebuilds DownloadTask objects from all rows. deleteTaskById
 * works by id and taskExistsWithPath by file path. Dates are written and read as text with one
 * shared pattern, so rows written by addTask parse back in getFinishedTask.
 */
package com.gl9.browser.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gl9.browser.download.DownloadTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Finished downloads in the download_task table of browser.db.
 */
public class DBSourceDownloadTask {

    private static DBSourceDownloadTask _sharedInstance;

    /**
     * The largest unit comes first and every field has a fixed width, so sorting the text sorts by
     * time. For example, "21:05:03" sorts after "20:59:59" on the same day.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static DBSourceDownloadTask sharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new DBSourceDownloadTask();

        return _sharedInstance;
    }

    /**
     * Asked of the helper on each call, so it is the database of the helper that init made last.
     */
    private SQLiteDatabase database() {
        return BrowserDatabaseOpenHelper.sharedInstance().getWritableDatabase();
    }

    /**
     * Stores the task and sets its id to the new row's id. Returns false when the insert fails.
     */
    public boolean addTask(DownloadTask task) {

        ContentValues values = new ContentValues();
        values.put(DownloadTaskEntry.COLUMN_NAME_URL, task.url);
        values.put(DownloadTaskEntry.COLUMN_NAME_FILE_NAME, task.title);
        values.put(DownloadTaskEntry.COLUMN_NAME_FILE_PATH, task.filePath);
        values.put(DownloadTaskEntry.COLUMN_NAME_DATE, new SimpleDateFormat(DATE_FORMAT).format(task.finishedDate));
        values.put(DownloadTaskEntry.COLUMN_NAME_SIZE, task.sizeInBytes);

        long rowId = database().insert(DownloadTaskEntry.TABLE_NAME, null, values);
        // insert reports an error by returning -1 instead of throwing, and the task's id is then
        // left unchanged.
        if (rowId == -1) return false;

        // The id is kept as text, the same form getFinishedTask reads with getString and
        // deleteTaskById binds.
        task.id = String.valueOf(rowId);
        return true;
    }

    /**
     * Every stored task, most recently finished first.
     */
    public List<DownloadTask> getFinishedTask() {

        String[] columnNames = {
                DownloadTaskEntry._ID,
                DownloadTaskEntry.COLUMN_NAME_URL,
                DownloadTaskEntry.COLUMN_NAME_FILE_NAME,
                DownloadTaskEntry.COLUMN_NAME_FILE_PATH,
                DownloadTaskEntry.COLUMN_NAME_DATE,
                DownloadTaskEntry.COLUMN_NAME_SIZE
        };

        // Rows with the same date, such as two downloads that finish in the same second, fall back
        // to the higher id, so the later insert comes first.
        Cursor c = database().query(DownloadTaskEntry.TABLE_NAME, columnNames, null, null, null, null,
                DownloadTaskEntry.COLUMN_NAME_DATE + " desc, " + DownloadTaskEntry._ID + " desc");

        List<DownloadTask> tasks = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        while (c.moveToNext()) {
            DownloadTask task = new DownloadTask();
            // Indexes 0 to 5 follow the order of columnNames above, so reordering that array means
            // changing these reads.
            task.id = c.getString(0);
            task.url = c.getString(1);
            task.title = c.getString(2);
            task.filePath = c.getString(3);
            try {
                // A date stored in another format leaves finishedDate null instead of failing the
                // whole list.
                task.finishedDate = dateFormat.parse(c.getString(4));
            } catch (ParseException e) {
                task.finishedDate = null;
            }
            task.sizeInBytes = c.getLong(5);
            tasks.add(task);
        }
        c.close();

        return tasks;
    }

    public void deleteTaskById(String id) {
        database().delete(DownloadTaskEntry.TABLE_NAME, DownloadTaskEntry._ID + "=?", new String[]{id});
    }

    public boolean taskExistsWithPath(String path) {

        Cursor c = database().query(DownloadTaskEntry.TABLE_NAME, new String[]{DownloadTaskEntry._ID},
                DownloadTaskEntry.COLUMN_NAME_FILE_PATH + "=?", new String[]{path}, null, null, null);
        // Only the count matters, which is why only _ID is queried; any number of matching rows
        // gives true.
        boolean exists = c.getCount() > 0;
        c.close();

        return exists;
    }

    public static class DownloadTaskEntry implements BaseColumns {

        public static final String TABLE_NAME = "download_task";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_FILE_NAME = "file_name";
        public static final String COLUMN_NAME_FILE_PATH = "file_path";
        public static final String COLUMN_NAME_DATE = "finish_date";
        public static final String COLUMN_NAME_SIZE = "size_in_byte";
    }
}
