/*
 * Drives the download feature end to end against a local HTTP server on a free loopback port. The
 * tests cover name and size formatting, the confirmation dialog a page's download opens, a full
 * fetch into the app's Downloads folder, and the download center's pause, resume, open and delete
 * actions with its resync against the folder. The server returns a fixed random body and records
 * every Range header. It can stall halfway, which holds a task at a known length. All tests share
 * the download manager singleton, so teardown removes its tasks, unblocks the server and resets
 * singletons.
 */
package com.gl9.browser.downloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.database.DBSourceDownloadTask;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.download.DownloadTask;
import com.gl9.browser.download.NewDownloadTaskDialog;
import com.gl9.browser.download.view.DownloadCenterActivity;
import com.gl9.cloudBrowser.R;
import com.golshadi.majid.report.ReportStructure;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * A Random seeded with 7 fills the 40000 bytes, so the content is the same on every run and
     * file comparisons are exact; half of it, 20000 bytes, is where "/slow" stalls.
     */
    static final byte[] BODY = new byte[40000];
    static { new Random(7).nextBytes(BODY); }

    HttpServer server;
    String base;
    /** "/slow" sends the first half of BODY, then waits for this before the rest. */
    final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Holds the Range header of each request in arrival order, or null where none was sent; it is
     * synchronized because requests are handled on pool threads.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    File dir;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Strips every non-digit from the header, so "bytes=20000-" gives offset 20000; with
            // no header the whole body is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 and only the remaining bytes, e.g. 40000 - 20000 = 20000.
            ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            // Any exception while writing, such as a client closing the connection mid-stream, is
            // swallowed so the handler thread just ends.
            try (OutputStream out = ex.getResponseBody()) {
                // Only an unranged request to "/slow" stalls; a resume that carries a Range header
                // is served at once from its offset, which is how a paused task can finish while
                // the gate stays closed.
                if (range == null && ex.getRequestURI().getPath().startsWith("/slow")) {
                    out.write(BODY, 0, BODY.length / 2);
                    out.flush();
                    // Waits at most 20 seconds, then carries on with the second half from offset
                    // 20000.
                    gate.await(20, TimeUnit.SECONDS);
                    from = BODY.length / 2;
                }
                out.write(BODY, from, BODY.length - from);
            } catch (Exception ignored) {}
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Downloads land in the app's external files Downloads directory, which the tests read and
        // list.
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @After
    public void stop() throws Exception {
        // Live tasks are removed first; countDown then releases any "/slow" handler still parked
        // on the gate before the server stops.
        for (ReportStructure r : manager().getTasks()) manager().removeTask(r.id);
        gate.countDown();
        server.stop(0);
        Singletons.reset();
    }

    static BrowserDownloadManager manager() { return BrowserDownloadManager.getSharedInstance(); }

    /**
     * Runs main-looper work due within the next 100 ms of virtual time, delivering callbacks
     * posted to the UI thread.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /**
     * Polls every 20 ms and idles the main looper each round so posted callbacks can change the
     * state being waited on; fails with "timed out" after about 10 seconds of wall time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void fileNameAndSizeRules() {
        // A quoted filename is used as given, space included; a filename holding '=' falls back to
        // the URL's last path segment without its query; an empty disposition with a URL ending in
        // '/' yields "downloadFile".
        assertEquals("a b.pdf", NewDownloadTaskDialog.extractFileName("attachment; filename=\"a b.pdf\"", "http://h/x.zip"));
        assertEquals("x.zip", NewDownloadTaskDialog.extractFileName("attachment; filename=a=b", "http://h/d/x.zip?q=1"));
        assertEquals("downloadFile", NewDownloadTaskDialog.extractFileName("", "http://h/dir/"));
        // Below 1024 the size prints as whole bytes; above, it is divided by 1024 per unit with
        // two decimals, e.g. 1536 / 1024 = 1.50 KB and 3 << 30 bytes = 3.00 GB.
        assertEquals("512Bytes", NewDownloadTaskDialog.calcFileSize(512));
        assertEquals("1.50 KB", NewDownloadTaskDialog.calcFileSize(1536));
        assertEquals("1.00 MB", NewDownloadTaskDialog.calcFileSize(1048576));
        assertEquals("3.00 GB", NewDownloadTaskDialog.calcFileSize(3L << 30));
    }

    @Test
    public void pageDownloadOpensDialogThatCancelsOrStartsTheTask() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.frameLayout)).getChildAt(0);
        // The web view's client is given a navigation to the local page before any download event
        // arrives.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/page");
        String url = base + "/get?id=1";
        // The same download event fires twice: the first dialog is cancelled, the second
        // confirmed, and before either click no task exists, so only the confirmed dialog creates
        // one.
        for (int button : new int[]{R.id.btnCancel, R.id.btnDownload}) {
            shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"report.pdf\"", "application/pdf", 1536);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog.getWindow().getDecorView();
            assertEquals(url, text(root, R.id.textURL));
            assertEquals("report.pdf", text(root, R.id.textFileName));
            assertEquals("1.50 KB", text(root, R.id.textFileSize));
            assertTrue(manager().getTasks().isEmpty());
            root.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // The task is named after the file with its extension dropped, "report.pdf" becoming
        // "report".
        assertEquals("report", manager().getTasks().get(0).name);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadToast).getVisibility());
    }

    @Test
    public void taskFetchesIntoDownloadsWithProgressAndIsStoredWhenComplete() throws Exception {
        // Collects every progress percent and the completed task's id; a list and a one-element
        // array let the listener write results the test reads afterwards.
        List<Double> progress = new ArrayList<>();
        long[] completed = {0};
        manager().addDownloadListener(new com.gl9.browser.download.BrowserDownloadListener() {
            public void onDownloadComplete(long id) { completed[0] = id; }
            public void onDownloadProgress(long id, double percent, long complete) { progress.add(percent); }
        });
        manager().addTask(base + "/files/data.bin?x=1", "data");
        long id = manager().getTasks().get(0).id;
        waitFor(() -> completed[0] == id);

        assertEquals(100.0, progress.get(progress.size() - 1), 0);
        // The file name comes from the URL path without its query; once complete, the task leaves
        // the running list and is stored as finished with title, path, URL and size 40000.
        File file = new File(dir, "data.bin");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertTrue(manager().getTasks().isEmpty());
        DownloadTask task = DBSourceDownloadTask.sharedInstance().getFinishedTask().get(0);
        assertEquals("data.bin", task.title);
        assertEquals(file.getPath(), task.filePath);
        assertEquals(base + "/files/data.bin?x=1", task.url);
        assertEquals(BODY.length, (long) task.sizeInBytes);
    }

    @Test
    public void downloadCenterPausesResumesOpensAndDeletes() throws Exception {
        // A file placed in the folder before the center opens; it shows up as a finished row after
        // the resync.
        FileUtils.writeStringToFile(new File(dir, "notes.txt"), "hello", "UTF-8");
        manager().addTask(base + "/slow/movie.mp4", "movie");
        long id = manager().getTasks().get(0).id;
        // "/slow" stalls after 20000 bytes, so the task sits at exactly half until it is paused
        // and resumed.
        waitFor(() -> manager().updateTask(id).downloadLength == BODY.length / 2);

        ActivityController<DownloadCenterActivity> controller = Robolectric.buildActivity(DownloadCenterActivity.class).setup();
        DownloadCenterActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.downloadList);
        View empty = activity.findViewById(R.id.reg_empty);
        idle();
        // running header, movie, finished header, notes.txt (added by the folder resync)
        assertEquals(4, list.getAdapter().getItemCount());
        // View type 1 is the running header, 0 a running row, 3 the finished header and 2 a
        // finished row, as this and the later checks show.
        assertEquals(Arrays.asList(1, 0, 3, 2), viewTypes(list));
        View running = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("movie.mp4", text(running, R.id.textFileName));
        assertEquals("Downloading", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text_title));
        ImageButton operate = running.findViewById(R.id.btnOperate);
        assertEquals(R.drawable.download_btn_pause, shadowOf(operate.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, empty.getVisibility());

        // Item 0 of a running row's menu is Pause; the task's state becomes 1 and the row button
        // switches to the resume icon.
        assertEquals(Arrays.asList("Pause", "Delete"), longPressAndChoose(running, 0));
        assertEquals(1, manager().updateTask(id).state);
        assertEquals(R.drawable.download_btn_resume, shadowOf(operate.getDrawable()).getCreatedFromResId());
        // Resuming sends Range "bytes=20000-", which the server answers without stalling, so the
        // task finishes and the file matches BODY byte for byte.
        operate.performClick();
        assertEquals(R.drawable.download_btn_pause, shadowOf(operate.getDrawable()).getCreatedFromResId());
        waitFor(() -> manager().getTasks().isEmpty());
        assertEquals("bytes=20000-", ranges.get(ranges.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "movie.mp4").toPath()));
        // Once the task is finished the running header and row are gone: finished header, movie,
        // notes.
        assertEquals(Arrays.asList(3, 2, 2), viewTypes(list));

        View movie = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("movie.mp4", text(movie, R.id.textFileName));
        // 40000 / 1024 = 39.06, shown as "39 KB"; the date reads as year-month-day and
        // hours:minutes:seconds.
        assertEquals("39 KB", text(movie, R.id.textSize));
        assertTrue(text(movie, R.id.textDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        movie.performClick();
        // Tapping a finished row starts ACTION_VIEW with the app's file provider content URI, not
        // a file path.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.gl9.cloudBrowser.fileprovider/downloads/movie.mp4", intent.getData().toString());

        View notes = list.findViewHolderForAdapterPosition(2).itemView;
        // Finished rows offer Open and Delete; choosing Delete (1) removes the file from disk,
        // leaving only the movie's record.
        assertEquals(Arrays.asList("Open", "Delete"), longPressAndChoose(notes, 1));
        assertFalse(new File(dir, "notes.txt").exists());
        assertEquals(1, DBSourceDownloadTask.sharedInstance().getFinishedTask().size());
        // Deleting the last finished row empties the list, headers included, and the empty view
        // shows.
        longPressAndChoose(list.findViewHolderForAdapterPosition(1).itemView, 1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        manager().addTask(base + "/slow/big.iso", "big");
        waitFor(() -> manager().getTasks().get(0).downloadLength == BODY.length / 2);
        // Pausing and resuming the activity refreshes the list with the new running task, which
        // hides the empty view again.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        // Deleting a running task removes it from the manager and also its partial file, so the
        // folder ends empty.
        longPressAndChoose(list.findViewHolderForAdapterPosition(1).itemView, 1);
        assertTrue(manager().getTasks().isEmpty());
        assertEquals(0, dir.list().length);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void resumeResyncsTasksWithTheFolder() throws Exception {
        // Four files on disk and two finished records, of which only kept.txt has a matching file.
        for (String name : new String[]{"12345", "99999999999", "stray.txt", "kept.txt"}) {
            FileUtils.writeStringToFile(new File(dir, name), name, "UTF-8");
        }
        for (String name : new String[]{"gone.txt", "kept.txt"}) {
            DownloadTask task = new DownloadTask();
            task.title = name;
            task.filePath = new File(dir, name).getPath();
            task.sizeInBytes = 1L;
            task.finishedDate = new Date();
            DBSourceDownloadTask.sharedInstance().addTask(task);
        }
        // Opening the center resyncs with the folder: gone.txt is dropped since its file is
        // missing, stray.txt and 99999999999 gain records, kept.txt stays once, and no record is
        // expected for 12345.
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        idle();
        Set<String> titles = new HashSet<>();
        for (DownloadTask task : DBSourceDownloadTask.sharedInstance().getFinishedTask()) titles.add(task.title);
        assertEquals(new HashSet<>(Arrays.asList("99999999999", "stray.txt", "kept.txt")), titles);
        RecyclerView list = activity.findViewById(R.id.downloadList);
        // One finished header and three finished rows, with no running section.
        assertEquals(Arrays.asList(3, 2, 2, 2), viewTypes(list));
    }

    /**
     * Lists the adapter's view type at each position, in order.
     */
    static List<Integer> viewTypes(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    /** Long-presses a row, returns the menu's items and picks one. */
    static List<String> longPressAndChoose(View row, int which) {
        row.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) labels.add(items.getAdapter().getItem(i).toString());
        // Clicks the chosen item by position and id, then idles so the dialog's action and any
        // posted UI updates run before the labels are returned.
        items.performItemClick(null, which, which);
        idle();
        return labels;
    }
}
