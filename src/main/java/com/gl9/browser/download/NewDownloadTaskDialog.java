/*
 * Builds the confirmation dialog shown before a download starts, with helpers that produce the
 * file name and size strings that show displays. The download button reads the name field at click
 * time, so user edits are kept, and hands it to startDownload, which queues the task in the shared
 * download manager. The static field holds only the dialog from the latest call to show.
 */
package com.gl9.browser.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;

import org.apache.commons.io.FilenameUtils;

/**
 * 创建下载任务的对话框
 *
 */
public class NewDownloadTaskDialog {

    private static Dialog sharedDialog;

    /**
     * Prefers a filename key in the header. For example, `attachment; filename="a.pdf"` yields the
     * key " filename", which trims to a match and returns a.pdf. The value itself is not trimmed,
     * and parts holding a second '=' are skipped.
     */
    public static String extractFileName(String contentDispHeader, String url) {
        //first try header
        String[] headerParts = contentDispHeader.split(";");
        for (String headerPart :
                headerParts) {
            String[] keyValue = headerPart.split("=");
            //found filename
            if (keyValue.length == 2 && "filename".equals(keyValue[0].trim())) {
                //remove quotation
                return keyValue[1].replace("\"", "");
            }
        }
        //then try url

        //remove parameters
        String[] urlParts = url.split("\\?");

        //try extract filename
        if (urlParts.length > 0) {
            String fileNameInUrl = urlParts[0];
            int ptr = fileNameInUrl.lastIndexOf("/");
            if (ptr >= 0 && ptr < fileNameInUrl.length() - 1) {
                return fileNameInUrl.substring(fileNameInUrl.lastIndexOf("/") + 1);
            }
        }

        //no hope. name it default
        return "downloadFile";
    }

    public static String calcFileSize(long size) {
        // Units step by 1024 with two decimals: 1023 gives "1023Bytes" with no space, and 1536
        // gives "1.50 KB".
        if (size < 1024) {
            return size + "Bytes";
        }
        else {
            double kb = size/1024.0;
            if (kb < 1024) {
                return String.format("%.2f KB", kb);
            }
            double mb = kb/1024.0;
            if (mb < 1024) {
                return String.format("%.2f MB", mb);
            }
            double gb = mb/1024.0;
            return String.format("%.2f GB", gb);
        }
    }

    public static void show(Context context, String url, String fileName, String fileSize) {
        // The click listeners below read this static field when clicked, so they act on the dialog
        // from the latest call to show.
        sharedDialog = new Dialog(context);
        sharedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sharedDialog.setContentView(R.layout.dialog_download);

        EditText textURL = (EditText) sharedDialog.findViewById(R.id.textURL);
        textURL.setText(url);

        EditText textFileName = (EditText) sharedDialog.findViewById(R.id.textFileName);
        textFileName.setText(fileName);

        TextView textFileSize = (TextView) sharedDialog.findViewById(R.id.textFileSize);
        textFileSize.setText(fileSize);

        Button btnCancel = (Button) sharedDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.sendEvent("3.2 \u4e0b\u8f7d\u7a97\u53e3\u6309\u94ae\u70b9\u51fb", "\u53d6\u6d88\u6309\u94ae");
                sharedDialog.dismiss();
            }
        });

        Button btnDownload = (Button) sharedDialog.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.sendEvent("3.2 \u4e0b\u8f7d\u7a97\u53e3\u6309\u94ae\u70b9\u51fb", "\u4e0b\u8f7d\u6309\u94ae");
                NewDownloadTaskDialog.startDownload(url, textFileName.getText().toString(), context);
                sharedDialog.dismiss();
            }
        });

        sharedDialog.show();
    }


    private static void startDownload(String url, String fileName, Context context) {
        // Only the base name is queued, because getBaseName drops any directory and extension, so
        // "report.pdf" becomes "report".
        BrowserDownloadManager.getSharedInstance().addTask(url, FilenameUtils.getBaseName(fileName));
        if (context != null && context instanceof MainActivity) {
            ((MainActivity)context).showDownloadToast();
        }
    }
}
