/*
 * Shows downloads in a RecyclerView with two sections: running tasks from BrowserDownloadManager
 * and finished tasks from the DBSourceDownloadTask database. A header row opens each section.
 * updateTaskDisplay reloads both lists, rebinds every row and tells the listener whether anything
 * is left to show. getItemCount, getItemViewType and onBindViewHolder all assume the same row
 * order: running header, running rows, finished header, finished rows. Taps and long-press dialogs
 * pause, start, remove, open or delete tasks and then refresh. Progress callbacks update the bound
 * holders in place, and setActivity must be called before openFile can launch anything.
 */
package com.gl9.browser.download.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gl9.browser.database.DBSourceDownloadTask;
import com.gl9.browser.download.BrowserDownloadListener;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.download.DownloadTask;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;
import com.golshadi.majid.report.ReportStructure;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DownloadCenterListAdapter extends RecyclerView.Adapter<DownloadCenterListAdapter.DownloadItemHolder> implements BrowserDownloadListener {

    /**
     * Running tasks, replaced on each updateTaskDisplay; null until the first refresh, which
     * getItemCount and getItemViewType handle as empty.
     */
    private List<ReportStructure> taskList;
    /**
     * Finished tasks read from the database; like taskList it is null until the first refresh.
     */
    private List<DownloadTask> finishedTaskList;

    /**
     * View type codes are only compared for equality, so their numeric order does not match the
     * row order on screen.
     */
    private final int ITEM_TYPE_NORMAL = 0;
    private final int ITEM_TYPE_FINISHED = 2;
    private final int ITEM_TYPE_HEADER_RUNNING = 1;
    private final int ITEM_TYPE_HEADER_FINISHED = 3;
    /**
     * Context for launching viewers in openFile; while it is null, openFile does nothing.
     */
    private Activity activity;
    /**
     * Every running and finished holder ever created is kept here so onDownloadProgress can find
     * the holders bound to a task id; nothing in this class removes entries.
     */
    private ArrayList<DownloadItemHolder> holderList = new ArrayList<>();
    /**
     * Receives reloadTasks(true) after a refresh that leaves both lists empty, otherwise
     * reloadTasks(false).
     */
    private DownloadCenterListener taskListener;

    public void setTaskListener(DownloadCenterListener listener) {
        this.taskListener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * One holder class serves all four view types; the constructor fills only the fields its type
     * uses and leaves the rest null.
     */
    public class DownloadItemHolder extends RecyclerView.ViewHolder{
        // common
        public ReportStructure task;
        public DownloadTask finishedTask;
        public View view;
        public int type;

        // 正在下载的项目
        public TextView textFileName;
        public ProgressBar progressBar;
        public TextView textProgress;
        public ImageButton btnOperate;

        // 下载完成的的项目
        public TextView textFinishedFileName;
        public TextView textFinishedSize;
        public TextView textFinishedDate;
        public ImageView imageIcon;

        // 类型标题
        public TextView textTitle;


        public DownloadItemHolder(View itemView, int type) {
            super(itemView);

            this.type = type;

            if (type == ITEM_TYPE_NORMAL) {
                view = itemView;
                textFileName =  (TextView)itemView.findViewById(R.id.textFileName);
                textProgress = (TextView)itemView.findViewById(R.id.textProgress);
                progressBar = (ProgressBar)itemView.findViewById(R.id.downloadProgress);
                btnOperate = (ImageButton)itemView.findViewById(R.id.btnOperate);
                btnOperate.setFocusable(false);

                btnOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the ReportStructure set in onBindViewHolder; the task is
                        // fetched again by id because the bound copy's state may be out of date.
                        ReportStructure structure = (ReportStructure)view.getTag();
                        ReportStructure updatedTask = BrowserDownloadManager.getSharedInstance().updateTask(structure.id);
                        // State 2 is treated as downloading, so the tap pauses it; any other state
                        // starts it.
                        if (updatedTask.state == 2) {
                            // 现在正在下载，点击暂停
                            StatisticsHelper.sendEvent("4.3 下载中心操作", "暂停任务 - 点击右侧按钮", structure.name+"."+structure.type);
                            BrowserDownloadManager.getSharedInstance().pauseTask(structure.id);
                            // The icon is swapped straight away without a rebind, so it shows the
                            // action that is now available.
                            btnOperate.setImageResource(R.drawable.download_btn_resume);
                        }
                        else {
                            BrowserDownloadManager.getSharedInstance().startTask(structure.id);
                            StatisticsHelper.sendEvent("4.3 下载中心操作", "恢复任务 - 点击右侧按钮", structure.name+"."+structure.type);
                            btnOperate.setImageResource(R.drawable.download_btn_pause);
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // handleLongClick chooses the dialog from the row's tag, so it only works
                        // once the row has been bound.
                        handleLongClick(view);
                        return true;
                    }
                });
            }
            else if (type == ITEM_TYPE_HEADER_RUNNING || type == ITEM_TYPE_HEADER_FINISHED) {
                // Both header types share one layout and differ only in the title set in
                // onBindViewHolder.
                textTitle = (TextView)itemView.findViewById(R.id.text_title);
            }
            else if (type == ITEM_TYPE_FINISHED) {
                view = itemView;
                textFinishedFileName = (TextView)itemView.findViewById(R.id.textFileName);
                textFinishedDate = (TextView)itemView.findViewById(R.id.textDate);
                textFinishedSize = (TextView)itemView.findViewById(R.id.textSize);
                imageIcon = (ImageView)itemView.findViewById(R.id.fileIcon);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finishedTask stays null until this holder is bound to a finished row, so
                        // taps on an unbound row are ignored.
                        if (finishedTask != null) {
                            File openFile = new File(finishedTask.filePath);
                            StatisticsHelper.sendEvent("4.3 下载中心操作", "打开文件 - 直接点击", openFile.getName());
                            openFile(openFile);
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        handleLongClick(view);
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Uses the row tag to pick the menu: a DownloadTask means a finished row (open or delete), a
     * ReportStructure means a running row (pause or start, then delete). Any other tag shows no
     * dialog. In both menus, option index 0 is the first action and index 1 is delete.
     */
    private void handleLongClick(View sourceView) {
        Object tag = sourceView.getTag();
        boolean finished = false;
        if (tag instanceof DownloadTask) {
            finished = true;
        }

        if (finished || tag instanceof ReportStructure) {
            AlertDialog.Builder builder = new AlertDialog.Builder(sourceView.getContext());
            Context context = sourceView.getContext();
            if (finished) {
                final DownloadTask task = (DownloadTask)tag;
                builder.setTitle(task.title);
                builder.setItems(
                    new String[]{context.getString(R.string.download_opt_open), context.getString(R.string.download_opt_delete)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                File file = new File(task.filePath);
                                StatisticsHelper.sendEvent("4.3 下载中心操作", "打开文件 - 长按菜单", file.getName());
                                openFile(file);
                            }
                            else if (which == 1) {
                                // Removes both the file on disk and its database record, then
                                // reloads both lists so the row disappears.
                                new File(task.filePath).delete();
                                DBSourceDownloadTask.sharedInstance().deleteTaskById(task.id);
                                StatisticsHelper.sendEvent("4.3 下载中心操作", "删除已完成任务", task.title);
                                updateTaskDisplay();
                            }
                        }

                    });
            }
            else if (tag instanceof ReportStructure) {
                final ReportStructure task = (ReportStructure)tag;
                // The state is fetched again so the first menu item matches the task's current
                // state, not the one captured at bind time.
                final ReportStructure updatedTask = BrowserDownloadManager.getSharedInstance().updateTask(task.id);
                builder.setTitle(updatedTask.name + "." + updatedTask.type);
                final String[] options = updatedTask.state == 2
                        ? new String[]{context.getString(R.string.download_opt_pause), context.getString(R.string.download_opt_delete)}
                        : new String[]{context.getString(R.string.download_opt_start), context.getString(R.string.download_opt_delete)};
                // The button is looked up inside the long-pressed row so its icon can be switched
                // to match the chosen action.
                final ImageButton btnOperate = (ImageButton)sourceView.findViewById(R.id.btnOperate);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Uses the state captured when the dialog was built. For example, if
                            // the task was downloading then, item 0 read as pause, and choosing it
                            // pauses the task.
                            if (updatedTask.state == 2) {
                                BrowserDownloadManager.getSharedInstance().pauseTask(task.id);
                                StatisticsHelper.sendEvent("4.3 下载中心操作", "暂停任务 - 长按菜单", task.name+"."+task.type);
                                btnOperate.setImageResource(R.drawable.download_btn_resume);
                            }
                            else {
                                BrowserDownloadManager.getSharedInstance().startTask(task.id);
                                StatisticsHelper.sendEvent("4.3 下载中心操作", "恢复任务 - 长按菜单", task.name+"."+task.type);
                                btnOperate.setImageResource(R.drawable.download_btn_pause);
                            }
                        }
                        else if (which == 1) {
                            // The manager removes the running task, and the refresh then drops its
                            // row.
                            BrowserDownloadManager.getSharedInstance().removeTask(task.id);
                            StatisticsHelper.sendEvent("4.3 下载中心操作", "删除正在下载任务", task.name+"."+task.type);
                            updateTaskDisplay();
                        }
                    }
                });
            }

            builder.show();
        }
    }

    /**
     * Opens the file with ACTION_VIEW through a FileProvider content URI whose authority is the
     * package name plus ".fileprovider". The read-permission flag lets the receiving app read that
     * URI. If no app can handle the intent, the ActivityNotFoundException is swallowed and nothing
     * happens.
     */
    public void openFile(File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        try {
            if (activity != null) {
                Log.e("test", file.getPath());

                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                // The MIME type comes from the file extension; an extension MimeTypeMap does not
                // know gives a null type.
                newIntent.setDataAndType(contentUri, myMime.getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName())));
                Log.e("content uri", contentUri.toString());
                activity.startActivity(newIntent);
            }
        }
        catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Public entry point that simply runs the full reload in updateTaskDisplay.
     */
    public void refreshTasks(){
        updateTaskDisplay();
    }

    /**
     * Replaces both lists from their sources and calls notifyDataSetChanged, which rebinds every
     * visible row. The listener gets true only when each list is null or empty.
     */
    public void updateTaskDisplay() {
        taskList = BrowserDownloadManager.getSharedInstance().getTasks();
        finishedTaskList = DBSourceDownloadTask.sharedInstance().getFinishedTask();

        notifyDataSetChanged();

        if (taskListener != null) {
            if ((taskList == null || taskList.size() <= 0)
                && (finishedTaskList == null || finishedTaskList.size() <= 0)) {
                taskListener.reloadTasks(true);
            }
            else {
                taskListener.reloadTasks(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(DownloadItemHolder holder, int index) {
        if (holder.type == ITEM_TYPE_NORMAL) {
            // Running rows start after the header at position 0, so position 1 maps to
            // taskList[0].
            int taskIndex = index - 1;
            if (taskList != null && taskIndex >= 0 && taskIndex < taskList.size()) {
                ReportStructure task = taskList.get(taskIndex);
                holder.task = task;
                holder.view.setTag(task);

                if (holder.textFileName != null) {
                    holder.textFileName.setText(String.format("%s.%s", task.name, task.type));
                }

                // Fills the size text and progress bar from the task's stored downloadLength,
                // fileSize and percent.
                updateProgress(holder);

                if (holder.btnOperate != null) {
                    holder.btnOperate.setTag(task);
                    // A downloading task (state 2) shows the pause icon; all other states show
                    // resume.
                    if (task.state == 2) {
                        holder.btnOperate.setImageResource(R.drawable.download_btn_pause);
                    }
                    else {
                        holder.btnOperate.setImageResource(R.drawable.download_btn_resume);
                    }
                }
            }
        }
        else if (holder.type == ITEM_TYPE_HEADER_RUNNING) {
            holder.textTitle.setText(R.string.download_running);
        }
        else if (holder.type == ITEM_TYPE_HEADER_FINISHED) {
            holder.textTitle.setText(R.string.download_finished);
        }
        else if (holder.type == ITEM_TYPE_FINISHED) {
            // With no running tasks, the finished header sits at position 0, so position 1 maps to
            // item 0. Otherwise the running header, the running rows and the finished header come
            // first. For example, with 3 running tasks, position 6 gives 6 - 2 - 3 = 1.
            int finishedIndex;
            if (taskList.size() == 0) {
                finishedIndex = index - 1;
            }
            else {
                finishedIndex = index - 2 - taskList.size();
            }

            if (finishedTaskList != null && finishedIndex >= 0 && finishedIndex < finishedTaskList.size()) {
                DownloadTask task = finishedTaskList.get(finishedIndex);
                holder.finishedTask = task;
                holder.view.setTag(task);

                if (holder.textFinishedFileName != null) {
                    holder.textFinishedFileName.setText(String.format("%s", task.title));

                    // FileUtils.byteCountToDisplaySize rounds down to whole units, so 1536 bytes
                    // shows as "1 KB".
                    String sizeStr = FileUtils.byteCountToDisplaySize(task.sizeInBytes);
                    holder.textFinishedSize.setText(sizeStr);

                    // A new formatter is made on each bind; it uses the device's default locale
                    // and time zone.
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    holder.textFinishedDate.setText(sdf.format(task.finishedDate));

                    if (holder.imageIcon != null) {
                        // Tries to read the file as an APK to show its app icon. sourceDir and
                        // publicSourceDir are pointed at the file so loadIcon can read resources
                        // from the archive. For a non-APK file the package info is null, the
                        // exception is caught and the generic file icon is used.
                        try {
                            PackageManager pm = holder.view.getContext().getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(task.filePath, 0);
                            packageInfo.applicationInfo.sourceDir = task.filePath;
                            packageInfo.applicationInfo.publicSourceDir = task.filePath;
                            Drawable d = packageInfo.applicationInfo.loadIcon(pm);
                            holder.imageIcon.setImageDrawable(d);
                        } catch (Exception e) {
                            holder.imageIcon.setImageResource(R.drawable.download_file);
                        }
                    }
                }
            }
        }
    }

    @Override
    public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share one layout and are not added to holderList.
        if (viewType == ITEM_TYPE_HEADER_FINISHED || viewType == ITEM_TYPE_HEADER_RUNNING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_list_item_header, parent, false);
            return new DownloadItemHolder(v, viewType);
        }

        if (viewType == ITEM_TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.downloading_item, parent, false);
            DownloadItemHolder holder = new DownloadItemHolder(v, viewType);
            holderList.add(holder);
            return holder;
        }

        // Any view type other than a header or a running row is inflated as a finished row.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloaded_item, parent, false);
        DownloadItemHolder holder = new DownloadItemHolder(v, viewType);
        holderList.add(holder);
        return holder;
    }

    /**
     * One header is added for each non-empty list. For example, 2 running and 3 finished tasks
     * give 2 + 2 + 3 = 7 rows.
     */
    @Override
    public int getItemCount() {
        int headerCount = 0;
        if (taskList != null && taskList.size() > 0) headerCount ++;
        if (finishedTaskList != null && finishedTaskList.size() > 0) headerCount ++;
        int runningCount = taskList == null ? 0 : taskList.size();
        int finishedCount = finishedTaskList == null ? 0 : finishedTaskList.size();
        return headerCount + runningCount + finishedCount;
    }

    /**
     * With 2 running tasks, position 0 is the running header, positions 1 and 2 are running rows,
     * 3 is the finished header and 4 onward are finished rows. With no running tasks, position 0
     * is the finished header and everything after it is a finished row.
     */
    @Override
    public int getItemViewType(int position) {
        if (taskList == null || taskList.size() == 0) {
            if (position == 0) {
                return ITEM_TYPE_HEADER_FINISHED;
            }
            else {
                return ITEM_TYPE_FINISHED;
            }
        }
        else if (position == 0) {
            return ITEM_TYPE_HEADER_RUNNING;
        }
        else if (position > 0 && position <= taskList.size()) {
            return ITEM_TYPE_NORMAL;
        }
        else if (position == taskList.size() + 1) {
            return ITEM_TYPE_HEADER_FINISHED;
        }

        return ITEM_TYPE_FINISHED;
    }

    /**
     * Does nothing for holders with no bound running task, so header and finished holders are
     * skipped.
     */
    private void updateProgress(DownloadItemHolder holder) {
        if (holder.task != null) {
            String finishedSize = FileUtils.byteCountToDisplaySize(holder.task.downloadLength);
            String totalFileSize = FileUtils.byteCountToDisplaySize(holder.task.fileSize);

            if (holder.textProgress != null) {
                holder.textProgress.setText(String.format("%s / %s", finishedSize, totalFileSize));
            }

            if (holder.progressBar != null) {
                // The percent is truncated to an int, so 42.9 shows as 42.
                holder.progressBar.setProgress((int)holder.task.percent);
            }
        }
    }

    /**
     * 下载结束回调
     */
    @Override
    public void onDownloadComplete(long id) {
        // A full reload is done so a completed task moves to whichever section the manager and
        // database now list it in.
        updateTaskDisplay();
    }

    /**
     * 下载过程回调
     */
    @Override
    public void onDownloadProgress(long id, double percent, long complete) {
        Log.e("holder size", ""+holderList.size());
        for (DownloadItemHolder holder : holderList) {
            if (holder.task != null && holder.task.id == id) {
                holder.task.downloadLength = complete;
                holder.task.percent = percent;
                updateProgress(holder);
            }
        }
    }
}
