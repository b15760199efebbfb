package com.galmeto.kkcommon.util;

/**
 * Holds the zip directory, target path and DownloadTask of one unzip plus the listener that receives its
 * result.
 */
public class ApngTask {
    public final String TAG = "BoxApngZip";
    private com.galmeto.kkcommon.struct.DownloadTask item;
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }
    public String getPath() {
        return path;
    }
    public com.galmeto.kkcommon.struct.DownloadTask getItem() {
        return item;
    }

    public ApngTask(String url, String path, com.galmeto.kkcommon.struct.DownloadTask item) {
        this.url = url;
        this.path = path;
        this.item = item;
    }

    public DownloadManager2.GiftCallback getListener() {
        return listener;
    }

    public void setListener(DownloadManager2.GiftCallback listener) {
        this.listener = listener;
    }

    private DownloadManager2.GiftCallback listener;

}
