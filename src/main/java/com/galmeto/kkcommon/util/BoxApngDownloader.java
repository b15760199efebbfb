/*
 * Downloads the first DownloadTask of the list given to setItems into savePath. The body is
 * written to "temp_" plus the task's zip file name, then renamed to that name once the byte count
 * reaches the Content-Length. setItems and setCallback must both be called before downloadApng,
 * because savePath is read and the callback is invoked without null checks. A completed download
 * is reported as onFinish then onProgress(0, 0), a bad URL or I/O error as onFailed then
 * onProgress(0, 0), and a non-200 response is only logged.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads only the first DownloadTask of the list set by setItems, writing to a temp file and
 * renaming it once the byte count matches the Content-Length.
 */
public class BoxApngDownloader {
    // 文件保存路径
    public String savePath;
    /**
     * Only index 0 is ever read. A null or empty list, or a null first task, makes downloadApng
     * return with no callback.
     */
    private List<DownloadTask> items = new ArrayList<>();
    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setItems(List<DownloadTask> items, String savePath) {
        this.items = items;
        this.savePath = savePath;
    }


    public void downloadApng() {
        if (items == null || items.size() == 0) {
            return;
        }

        DownloadTask task = items.get(0);
        if (task == null) {
            return;
        }
        String url = task.url;
        String folderName = "" + task.folderName;
        String zipFileName = task.getZipFileName();

        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
            urlCon.setDoInput(true);
            urlCon.setRequestMethod("GET");
            urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            urlCon.connect();

            int length = urlCon.getContentLength();

            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 创建数据存储目录
                File locationOfJSONFiles = new File(savePath);
                if (!locationOfJSONFiles.exists()) {
                    locationOfJSONFiles.mkdir();
                }
                // The temp name keeps a partial body apart from the final zip name. Any leftover
                // temp file or folder is deleted first.
                File temp = new File(locationOfJSONFiles, "temp_" + zipFileName);
                if (temp.exists()) {
                    CommonUtil.deleteRecursively(temp);
                }

                BufferedInputStream in = new BufferedInputStream(urlCon.getInputStream());
                BufferedOutputStream bout = null;
                try {
                    FileOutputStream fos = new FileOutputStream(temp);
                    bout = new BufferedOutputStream(fos);
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    int readLength = 0;

                    while ((readBytes = in.read(buffer)) > 0) {
                        bout.write(buffer, 0, readBytes);
                        readLength += readBytes;
                        // Completion is detected only by an exact byte match; if the stream ends
                        // early, or the length is unknown, the loop exits without calling any
                        // callback.
                        if (readLength == length) {
                            in.close();
                            bout.close();
                            // onFinish is passed true whatever renameTo returns.
                            temp.renameTo(new File(locationOfJSONFiles, zipFileName));
                            callback.onFinish(task, savePath, true);
                            // onProgress(0, 0) follows every outcome that makes a callback: after
                            // onFinish here, and after onFailed in both catches.
                            callback.onProgress(0, 0);
                            return;
                        }

                    }
                } finally {
                    // The nested finally closes the output even if closing the input throws. An
                    // I/O error raised in the read loop still reaches the catches below, after
                    // both closes.
                    try {
                        in.close();
                    } finally {
                        if (bout != null) {
                            bout.close();
                        }
                    }
                }

            } else {
                // A non-200 response makes no callback, so the caller hears nothing about this
                // task.
                DebugLog.error("BoxApngDownloader", "ResponseCode:" + urlCon.getResponseCode() + ", msg:" + urlCon.getResponseMessage());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onFailed(task);
            callback.onProgress(0, 0);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(task);
            callback.onProgress(0, 0);
        }

    }

    public interface DownloadCallback {
        void onProgress(int current, int total);
        void onFailed(DownloadTask downloadTask);
        void onFinish(DownloadTask downloadTask, String dir, boolean success);
    }
}
