/*
 * Holds a name, a path, a BaseBadge and its index, all fixed in the constructor, together with a
 * DanceCallback listener that can be set and read at any time.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.BaseBadge;

public class DownloadTask {
    private int index;
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public BaseBadge getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }

    private BaseBadge item;


    public DownloadTask(String name, String path, BaseBadge item, int index) {
        this.name = name;
        this.path = path;
        this.item = item;
        this.index = index;
    }

    /**
     * Replaces any earlier listener; the class itself does nothing with it.
     */
    public void setListener(DownloadManager2.DanceCallback listener) {
        this.listener = listener;
    }

    public DownloadManager2.DanceCallback getListener() {
        return listener;
    }

    private DownloadManager2.DanceCallback listener;
}
