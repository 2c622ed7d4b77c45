package com.gl9.browser.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.gl9.browser.database.DBSourceDownloadTask;
import com.golshadi.majid.core.DownloadEngine;
import com.golshadi.majid.report.ReportStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs downloads into the app's external Downloads directory. Running and paused tasks are kept
 * by the engine; a completed task is stored as a DownloadTask in the download_task table and
 * leaves the engine. Listeners are called on the main thread.
 */
public class BrowserDownloadManager implements DownloadEngine.Listener {

    private static BrowserDownloadManager _sharedInstance;

    private Context context;
    private final DownloadEngine engine = new DownloadEngine(this);
    private final List<BrowserDownloadListener> listeners = new ArrayList<>();

    public static BrowserDownloadManager getSharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new BrowserDownloadManager();

        return _sharedInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * name is the file name without its extension; the engine takes the extension from the URL.
     */
    public void addTask(String url, String name) {
        long id = engine.addTask(url, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        engine.startDownload(id);
    }

    /**
     * Running and paused tasks, in the order they were added.
     */
    public List<ReportStructure> getTasks() {
        return engine.getReports();
    }

    /**
     * The task's current state, or null when it is no longer running or paused.
     */
    public ReportStructure updateTask(long id) {
        return engine.getReport(id);
    }

    public void pauseTask(long id) {
        engine.pauseDownload(id);
    }

    public void startTask(long id) {
        engine.startDownload(id);
    }

    /**
     * Stops the task and deletes what it had downloaded.
     */
    public void removeTask(long id) {
        engine.delete(id, true);
    }

    public void addDownloadListener(BrowserDownloadListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeDownloadListener(BrowserDownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onProgress(final long id, final double percent, final long downloadLength) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BrowserDownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadProgress(id, percent, downloadLength);
                }
            }
        });
    }

    @Override
    public void onComplete(final long id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReportStructure report = engine.getReport(id);
                // Removed after it completed but before this ran.
                if (report == null) return;

                DownloadTask task = new DownloadTask();
                task.parseFromReport(report, context);
                DBSourceDownloadTask.sharedInstance().addTask(task);
                engine.delete(id, false);

                for (BrowserDownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadComplete(id);
                }
            }
        });
    }
}
