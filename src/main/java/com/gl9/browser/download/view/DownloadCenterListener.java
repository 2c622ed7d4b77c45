package com.gl9.browser.download.view;

/**
 * Told by DownloadCenterListAdapter after each reload whether the list is empty.
 */
public interface DownloadCenterListener {

    void reloadTasks(boolean empty);
}
