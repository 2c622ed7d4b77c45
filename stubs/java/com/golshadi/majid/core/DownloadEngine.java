// Stand-in for the download library com.golshadi.majid (not served): a small engine written for
// this project from what BrowserDownloadManager calls, not the library's own source.
package com.golshadi.majid.core;

import android.webkit.MimeTypeMap;

import com.golshadi.majid.report.ReportStructure;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches URLs into files, one background thread per running task. While running, a task writes
 * to a file named by its id in the save folder; when complete it is renamed to name.type. A paused
 * task resumes with an HTTP Range request (a server that answers 200 instead makes it start over).
 * Tasks live in memory only.
 */
public class DownloadEngine {

    public static final int STATE_READY = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FINISHED = 3;

    /** Called on the task's background thread. */
    public interface Listener {
        void onProgress(long id, double percent, long downloadLength);
        void onComplete(long id);
    }

    private static class Task {
        long id;
        String url;
        File folder;
        String name;
        String type;
        long fileSize = -1;
        long downloadLength;
        int state = STATE_READY;
        Thread thread;
        HttpURLConnection connection;
    }

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Listener listener;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private long nextId = 1;

    public DownloadEngine(Listener listener) {
        this.listener = listener;
    }

    /** The type is the URL path's extension; when it has none, the response's content type decides. */
    public synchronized long addTask(String url, File folder, String name) {
        Task task = new Task();
        task.id = nextId++;
        task.url = url;
        task.folder = folder;
        task.name = name;
        String path = url;
        try {
            path = new URL(url).getPath();
        } catch (IOException ignored) {}
        task.type = FilenameUtils.getExtension(path);
        tasks.put(task.id, task);
        return task.id;
    }

    public synchronized void startDownload(long id) {
        final Task task = tasks.get(id);
        if (task == null || task.state == STATE_DOWNLOADING || task.state == STATE_FINISHED) return;
        task.state = STATE_DOWNLOADING;
        task.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "download-" + id);
        task.thread.start();
    }

    public synchronized void pauseDownload(long id) {
        Task task = tasks.get(id);
        if (task == null || task.state != STATE_DOWNLOADING) return;
        task.state = STATE_PAUSED;
        stop(task);
    }

    /** Drops the task; with deleteFile, its partial file goes too. */
    public synchronized void delete(long id, boolean deleteFile) {
        Task task = tasks.remove(id);
        if (task == null) return;
        stop(task);
        if (deleteFile) partFile(task).delete();
    }

    public synchronized ReportStructure getReport(long id) {
        Task task = tasks.get(id);
        return task == null ? null : report(task);
    }

    public synchronized List<ReportStructure> getReports() {
        List<ReportStructure> reports = new ArrayList<>();
        for (Task task : tasks.values()) reports.add(report(task));
        return reports;
    }

    private ReportStructure report(Task task) {
        return new ReportStructure(task.id, task.url, task.name, task.type, task.fileSize,
                task.downloadLength, percent(task), task.state);
    }

    private static double percent(Task task) {
        return task.fileSize > 0 ? task.downloadLength * 100.0 / task.fileSize : 0;
    }

    private static File partFile(Task task) {
        return new File(task.folder, String.valueOf(task.id));
    }

    /**
     * The running thread sees it is no longer the task's thread and ends. Its connection is closed
     * on another thread, because closing waits for a read in progress.
     */
    private void stop(Task task) {
        task.thread = null;
        if (task.connection != null) {
            final HttpURLConnection connection = task.connection;
            task.connection = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
    }

    private void download(Task task) {
        Thread me = Thread.currentThread();
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            long offset;
            synchronized (this) {
                if (task.thread != me) return;
                task.connection = connection;
                offset = task.downloadLength;
            }
            if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            synchronized (this) {
                if (task.thread != me) return;
                if (!append) task.downloadLength = 0;
                task.fileSize = length >= 0 ? task.downloadLength + length : -1;
                if (task.type.isEmpty()) task.type = typeOf(connection.getContentType());
                task.folder.mkdirs();
                out = new FileOutputStream(partFile(task), append);
            }
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                double percent;
                long done;
                synchronized (this) {
                    if (task.thread != me) return;
                    out.write(buffer, 0, n);
                    task.downloadLength += n;
                    percent = percent(task);
                    done = task.downloadLength;
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    listener.onProgress(task.id, percent, done);
                }
            }
            out.close();
            synchronized (this) {
                if (task.thread != me) return;
                task.fileSize = task.downloadLength;
                partFile(task).renameTo(new File(task.folder, task.name + "." + task.type));
                task.state = STATE_FINISHED;
                task.thread = null;
                task.connection = null;
            }
            listener.onProgress(task.id, 100, task.fileSize);
            listener.onComplete(task.id);
        } catch (IOException e) {
            synchronized (this) {
                if (task.thread == me) {
                    task.state = STATE_PAUSED;
                    task.thread = null;
                    task.connection = null;
                }
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /** The extension for a content type such as "application/pdf; charset=...", else "bin". */
    private static String typeOf(String contentType) {
        String extension = null;
        if (contentType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
        }
        return extension != null ? extension : "bin";
    }
}
