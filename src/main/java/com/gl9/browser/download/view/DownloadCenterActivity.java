/*
 * Shows the download center list and keeps the stored finished-task records in step with the files
 * in the app's external downloads folder. onCreate wires a list adapter whose callback toggles an
 * empty-state view. onResume registers that adapter with the shared download manager and onPause
 * unregisters it, so it gets download events only while the screen is in front. Each resume also
 * runs rearrangeFiles, which drops records whose file is gone, adds records for untracked files,
 * then asks the adapter to redraw.
 */
package com.gl9.browser.download.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gl9.browser.database.DBSourceDownloadTask;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.download.DownloadTask;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 下载中心页面
 *
 */
public class DownloadCenterActivity extends Activity {

    private RecyclerView downloadListView;
    private DownloadCenterListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_center);

        final RelativeLayout viewEmpty = (RelativeLayout) findViewById(R.id.reg_empty);

        downloadListView = (RecyclerView)findViewById(R.id.downloadList);
        adapter = new DownloadCenterListAdapter();
        // The adapter calls this with whether its list is empty, and the empty view is visible
        // only when it is.
        adapter.setTaskListener(new DownloadCenterListener() {
            @Override
            public void reloadTasks(boolean empty) {
                if (empty) {
                    // 展示EMPTY视图
                    viewEmpty.setVisibility(View.VISIBLE);
                } else {
                    // 不展示EMPTY视图
                    viewEmpty.setVisibility(View.GONE);
                }
            }
        });
        downloadListView.setAdapter(adapter);
        adapter.refreshTasks();
        downloadListView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setActivity(this);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // Paired with the registration in onResume, so a paused screen's adapter is not left
            // registered with the manager.
            BrowserDownloadManager.getSharedInstance().removeDownloadListener(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            BrowserDownloadManager.getSharedInstance().addDownloadListener(adapter);
        }

        // Reconciliation runs on every resume, so files removed or added outside the app while
        // paused are picked up when the user returns.
        rearrangeFiles();
    }

    private void rearrangeFiles() {
        StatisticsHelper.sendEvent("4.3 \u4e0b\u8f7d\u4e2d\u5fc3\u7ea0\u9519", "开始纠错");
        //目录下所有的文件
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // listFiles returns null if the directory cannot be listed. Then no task is deleted and
        // none are added.
        File[] allFiles = dir.listFiles();

        //遍历所有task，如果文件不存在就删之
        List<DownloadTask> tasks = DBSourceDownloadTask.sharedInstance().getFinishedTask();
        // Phase one: each finished task is deleted when its filePath does not equal, as an exact
        // string, the getPath of some file in the folder. A record stored with a differently
        // written path to the same file is therefore also removed.
        if (tasks != null && allFiles != null) {
            int deletedTaskCount = 0;
            for (DownloadTask task : tasks) {
                String taskFilePath = task.filePath;

                //在所有文件里面找一遍
                boolean found = false;
                if (allFiles != null) {
                    for (File file : allFiles) {
                        if (file.getPath().equals(taskFilePath)) {
                            found = true;
                            break;
                        }
                    }
                }

                //找不到就删
                if (!found) {
                    deletedTaskCount = deletedTaskCount + 1;
                    StatisticsHelper.sendEvent("4.3 \u4e0b\u8f7d\u4e2d\u5fc3\u7ea0\u9519(\u8be6\u7ec6)", "\u5220\u9664\u65e0\u6548\u4efb\u52a1(\u5bf9\u5e94\u6587\u4ef6\u5df2\u4e0d\u5b58\u5728)", task.title);
                    DBSourceDownloadTask.sharedInstance().deleteTaskById(task.id);
                }
            }
            if (deletedTaskCount > 0) {
                StatisticsHelper.sendEvent("4.3 \u4e0b\u8f7d\u4e2d\u5fc3\u7ea0\u9519", "\u5220\u9664\u65e0\u6548\u4efb\u52a1(\u5bf9\u5e94\u6587\u4ef6\u5df2\u4e0d\u5b58\u5728)", deletedTaskCount + "");
            }
        }

        //遍历所有文件，如果task不存在就添加一个
        if (allFiles != null) {
            int addedTaskCount = 0;
            for (File file : allFiles) {
                String fileName = file.getName();
                //跳过纯数字命名的文件
                try {
                    // Names that parse as an int, such as "12345", are skipped. "12345.tmp" and
                    // names too large for an int, like "99999999999", throw and are still
                    // considered.
                    Integer.parseInt(fileName);
                    continue;
                } catch (NumberFormatException ignore) {}

                //找有没有同路径的task，如果没有就添加一个
                if (!DBSourceDownloadTask.sharedInstance().taskExistsWithPath(file.getPath())) {
                    StatisticsHelper.sendEvent("4.3 \u4e0b\u8f7d\u4e2d\u5fc3\u7ea0\u9519(\u8be6\u7ec6)", "\u521b\u5efa\u4efb\u52a1(\u6587\u4ef6\u5b58\u5728\u4f46\u4efb\u52a1\u4e0d\u5b58\u5728)", file.getName());
                    DownloadTask task = new DownloadTask();
                    task.title = file.getName();
                    task.filePath = file.getPath();
                    task.sizeInBytes = file.length();
                    task.finishedDate = new Date(file.lastModified());
                    DBSourceDownloadTask.sharedInstance().addTask(task);

                    addedTaskCount = addedTaskCount + 1;
                }
            }
            if (addedTaskCount > 0) {
                StatisticsHelper.sendEvent("4.3 \u4e0b\u8f7d\u4e2d\u5fc3\u7ea0\u9519", "\u521b\u5efa\u4efb\u52a1(\u6587\u4ef6\u5b58\u5728\u4f46\u4efb\u52a1\u4e0d\u5b58\u5728)", addedTaskCount + "");
            }
        }
        // The adapter is redrawn after both phases, so deletions and additions appear together.
        if (adapter != null) {
            adapter.updateTaskDisplay();
        }
    }
}
