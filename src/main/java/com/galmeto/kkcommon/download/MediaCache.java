/*
 * Keeps downloaded media in AppConfig cache directories, one file per URL and media type, named
 * after url.hashCode(). If that file exists, load calls the listener before returning and returns
 * the final path at once. Otherwise it records the listener under the URL, starts a DownloadTask2
 * through DownloadManager3 into a temp path and returns null. The download callback renames the
 * temp file to the final name, then notifies and removes the recorded listener. cancel only drops
 * the listener.
 */
package com.galmeto.kkcommon.download;

import android.support.annotation.Nullable;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;
import java.util.HashMap;

public class MediaCache {

    public static final int MEDIA_TYPE_PICTURE = 1;
    public static final int MEDIA_TYPE_MOVIE = 2;
    public static final int MEDIA_TYPE_APNG = 3;
    public static final String OOXX = "OOXX";

    /**
     * Holds one listener per URL. Loading the same URL again replaces the earlier listener, so
     * only the last caller is told the result.
     */
    HashMap<String, DownloadListener2> pendingDownloads = new HashMap<>();

    public String load(String url) {
        return load(url, MediaCache.MEDIA_TYPE_MOVIE);
    }


    @Nullable
    public String load(String url, int mediaType) {
        return load(url, mediaType, null);
    }

    /**
     * @return if this media is ready, return the abs path, else return null and listener is called when download is completed, the listener is called ASYNC.
     */
    public String load(final String url, int mediaType, final DownloadListener2 listener) {
        final String finalPath = getFinalPath(url, mediaType);
        final String tempPath = getTempPath(url, mediaType);
        DebugLog.debug("jmq", "file download start path= " + finalPath);
        if (new File(finalPath).exists()) {
            if (listener != null) {
                listener.onSuccess(finalPath);
            }
            return finalPath;
        } else {
            // Registered before the download starts so the callback can find it.
            pendingDownloads.put(url, listener);
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
            DownloadTask2 downloadTask = new DownloadTask2(url, tempPath, new DownloadTask2.DownloadListener2() {
                @Override
                public void onComplete(String path) {
                    DebugLog.debug("jmq", "file download success path= " + path);
                    File tempFile = new File(tempPath);
                    File finalFile = new File(finalPath);
                    if (tempFile.exists()) {
                        // Downloading to a temp name and then renaming means the existence check
                        // above only ever sees finished files.
                        tempFile.renameTo(finalFile);
                        // Each listener is called at most once and then removed. After cancel(url)
                        // there is no entry, so nothing is called.
                        if (pendingDownloads.get(url) != null) {
                            pendingDownloads.get(url).onSuccess(finalPath);
                            pendingDownloads.remove(url);
                        }
                    } else {
                        if (pendingDownloads.get(url) != null) {
                            pendingDownloads.get(url).onFailure();
                            pendingDownloads.remove(url);
                        }
                    }

                }

                @Override
                public void onError(long errorCode) {
                    if (pendingDownloads.get(url) != null) {
                        pendingDownloads.get(url).onFailure();
                        pendingDownloads.remove(url);
                    }
                }

                @Override
                public void onStart() {

                }
            });
            DownloadManager3.getInstance().startDownload(downloadTask);
            return null;
        }

    }

    public void cancel(String url) {
        pendingDownloads.remove(url);
    }

    /**
     * Example: a URL whose hashCode is -4213 with MEDIA_TYPE_PICTURE yields pictureCacheDir +
     * "-4213.jpg". An unknown type leaves the path empty.
     */
    public String getFinalPath(String url, int type) {
        String path = "";
        switch (type) {
            case MEDIA_TYPE_PICTURE:
                path = AppConfig.pictureCacheDir + OOXX + ".jpg";
                break;
            case MEDIA_TYPE_APNG:
                path = AppConfig.apngCacheDir + OOXX + ".png";
                break;
            case MEDIA_TYPE_MOVIE:
                path = AppConfig.videoCacheDir + OOXX + ".mp4";
                break;
        }
        path = path.replace(OOXX, "" + url.hashCode());
        return path;
    }


    /**
     * Uses the same hash name with a _tmp suffix in the same directory, so the rename stays within
     * one directory.
     */
    public String getTempPath(String url, int type) {
        String path = "";
        switch (type) {
            case MEDIA_TYPE_PICTURE:
                path = AppConfig.pictureCacheDir + OOXX + "_tmp.jpg";
                break;
            case MEDIA_TYPE_APNG:
                path = AppConfig.apngCacheDir + OOXX + "_tmp.png";
                break;
            case MEDIA_TYPE_MOVIE:
                path = AppConfig.videoCacheDir + OOXX + "_tmp.mp4";
                break;
        }
        path = path.replace(OOXX, "" + url.hashCode());
        return path;
    }

    public interface DownloadListener2 {

        void onSuccess(String savePath);

        void onFailure();
    }
}
