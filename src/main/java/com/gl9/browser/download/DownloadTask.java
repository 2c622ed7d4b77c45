/*
 * Holds one finished download's record; parseFromReport fills it from a download library's report,
 * deriving the title as name plus type, the path inside the app's external downloads folder, and
 * the current time as the finish date.
 */
package com.gl9.browser.download;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.golshadi.majid.report.ReportStructure;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class DownloadTask {

    public String id;

    public String title;
    public @Nullable String url;
    public Long sizeInBytes;
    public String filePath;
    public Date finishedDate;

    public DownloadTask() {
    }

    public void parseFromReport(ReportStructure report, Context context) {
        this.title = report.name + "." + report.type;
        this.sizeInBytes = report.fileSize;
        try {
            Field f = report.getClass().getDeclaredField("url");
            f.setAccessible(true);
            // Read by reflection; any failure is swallowed, which leaves url as it was (null on a
            // new task).
            this.url = (String)f.get(report);
        } catch (Exception ignored) {}
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDir, this.title);
        this.filePath = file.getPath();
        this.finishedDate = new Date();
    }
}
