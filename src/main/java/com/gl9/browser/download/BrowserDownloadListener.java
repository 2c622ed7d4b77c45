package com.gl9.browser.download;

/**
 * Download events from BrowserDownloadManager, delivered on the main thread.
 */
public interface BrowserDownloadListener {

    void onDownloadComplete(long id);

    void onDownloadProgress(long id, double percent, long complete);
}
