// Stand-in for the download library com.golshadi.majid (not served): written for this project from
// what the app's code reads, not the library's own source.
package com.golshadi.majid.report;

/**
 * A snapshot of one download task. The app reads the public fields; url is private and read by
 * reflection (DownloadTask.parseFromReport).
 */
public class ReportStructure {

    public long id;
    public String name;
    /** The file extension; the file is saved as name + "." + type. */
    public String type;
    public long fileSize;
    public long downloadLength;
    public double percent;
    /** One of the DownloadEngine.STATE_ values; 2 is downloading. */
    public int state;
    private String url;

    public ReportStructure(long id, String url, String name, String type, long fileSize,
                           long downloadLength, double percent, int state) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.type = type;
        this.fileSize = fileSize;
        this.downloadLength = downloadLength;
        this.percent = percent;
        this.state = state;
    }
}
