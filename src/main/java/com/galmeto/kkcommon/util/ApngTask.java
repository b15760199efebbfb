package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.ApngItem;

/**
 * Holds the url, target path and ApngItem of one download plus the listener that receives its
 * result.
 */
public class ApngTask {
    public final String TAG = "BoxApngZip";
    private ApngItem item;
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }
    public String getPath() {
        return path;
    }
    public ApngItem getItem() {
        return item;
    }

    public ApngTask(String url, String path, ApngItem item) {
        this.url = url;
        this.path = path;
        this.item = item;
    }

    public DownloadManager.ApngDownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadManager.ApngDownloadListener listener) {
        this.listener = listener;
    }

    private DownloadManager.ApngDownloadListener listener;

}
