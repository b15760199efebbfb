/*
 * Downloads animation archives over HTTP GET into a save directory and reports each result through
 * a DownloadListener2. init must run first: it stores the list, the target path and a file type
 * that picks the name each file is saved under, and sets the progress total to ten units per
 * entry. The listener must also be set before any download starts. downloadItem fetches one entry
 * and then calls itself for the next index, so a call with 0 walks the whole list in order on the
 * caller's thread. downloadFirst fetches only the first entry, always under its zip name.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;

import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AnimationDownloader {

    private List<AnimationsListDownloadInfo> infos = new ArrayList<>();
    /**
     * Highest index downloadItem will fetch; init sets it to size minus one, so an empty list
     * gives -1 and downloadItem does nothing.
     */
    private int lastIndex = 0;
    /**
     * Progress units per entry: after entry i the reported progress is batchSize * (i + 1), so
     * with 3 entries the run reports 10, 20 and 30 out of 30.
     */
    private int batchSize = 10;
    private int total = 0;
    public String savePath;
    /**
     * Chooses the saved file name in downloadItem: 0 keeps the pre-zip name, 1 uses the zip name
     * and 2 uses the bundle name.
     */
    private int fileType = 0;

    private DownloadListener2 downloadListener;
    private Context context;
    private DownloadManager2.AnimationLoadCallback statusListener;

    public AnimationDownloader(Context context) {
        this.context = context;
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void init(List<AnimationsListDownloadInfo> infos, String savePath,int fileType) {
        this.infos = infos;
        lastIndex = infos.size() - 1;
        this.total = batchSize * infos.size();
        this.savePath = savePath;
        this.fileType = fileType;
    }

    public void setStatusListener(DownloadManager2.AnimationLoadCallback statusListener) {
        this.statusListener = statusListener;
    }

    public DownloadManager2.AnimationLoadCallback getStatusListener() {
        return statusListener;
    }

    /**
     * Fetches infos[index] and then recurses to index + 1 until lastIndex is reached, whether or
     * not this entry succeeded, so one stack frame is added per entry. A saved file is reported
     * with onSuccess, and a bad response or I/O error with onFailed; either is followed by
     * onProgress. When saveDownload returns false, no callback is made for that entry.
     */
    public void downloadItem(final int index) {
        if (index <= lastIndex) {
            String downloadURL = infos.get(index).downLoadUrl;
            // Concatenating with "" turns a null pre-zip name into the text "null".
            String saveFileName = ""+infos.get(index).getAnimationPreZipName();
            if(fileType == 1){
                saveFileName = infos.get(index).getAnimationZipName();
            }else if(fileType == 2){
                saveFileName = infos.get(index).getAnimationBundleName();
            }
            try {
                URL url = new URL(downloadURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                conn.connect();
                // Can be -1 when the server sends no length; the value is passed on to
                // saveDownload as is.
                int length = conn.getContentLength();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    File sdCardDir = new File(savePath);
                    if (!sdCardDir.exists()) {
                        // mkdir creates only the last directory level, so the parent of savePath
                        // has to exist already.
                        sdCardDir.mkdir();
                    }

                    // The body is written to a temp_-prefixed file; a leftover one from an earlier
                    // attempt is deleted first, and saveDownload receives both the temp file and
                    // the final file.
                    File downloadFile = new File(sdCardDir, "temp_"+saveFileName);
                    if (downloadFile.exists()) {
                        CommonUtil.deleteRecursively(downloadFile);
                    }
                    try {
                        if (CommonUtil.saveDownload(conn.getInputStream(), downloadFile,
                                new File(sdCardDir, saveFileName), length)) {
                            // The flag is true only for the last entry: with 3 entries, index 2
                            // gives 10 * 3 == 30 == total.
                            downloadListener.onSuccess(infos.get(index), savePath, batchSize * (index + 1) == total);
                            downloadListener.onProgress(batchSize * (index + 1), total);
                        }
                    } finally {
                        // Runs even if saveDownload throws, and an IOException from it then
                        // reaches the outer catch and is reported as a failure.
                        conn.disconnect();
                    }
                } else {
                    DebugLog.error("GiftAnimationDownLoader", "ResponseCode:" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
                    downloadListener.onFailed(infos.get(index));
                    downloadListener.onProgress(batchSize * (index + 1), total);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                downloadListener.onFailed(infos.get(index));
                downloadListener.onProgress(batchSize * (index + 1), total);
            } catch (IOException e) {
                e.printStackTrace();
                downloadListener.onFailed(infos.get(index));
                downloadListener.onProgress(batchSize * (index + 1), total);
            }
            // Placed after the try so a failed entry does not stop the remaining downloads.
            if (index < lastIndex) {
                DebugLog.debug("xxx", "success download");
                downloadItem(index + 1);
            }
        }
    }
    /**
     * Returns without any callback on a null or empty list or a null first entry. Reports
     * onSuccess with isCurFinish true, and progress as (0, 0), since there is no batch total here.
     */
    public void downloadFirst() {
        if (infos == null || infos.size() == 0) return;
        AnimationsListDownloadInfo downloadInfo = infos.get(0);
        if (downloadInfo == null) return;
        String downloadURL = downloadInfo.downLoadUrl;
        String saveFileName = downloadInfo.animationId+"";
         // Replaces the id-based name, so the file is always saved under the zip name whatever
         // fileType is.
         saveFileName = downloadInfo.getAnimationZipName();

        try {
            URL url = new URL(downloadURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();
            int length = conn.getContentLength();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File sdCardDir = new File(savePath);
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdir();
                }

                File downloadFile = new File(sdCardDir, "temp_"+saveFileName);
                if (downloadFile.exists()) {
                    CommonUtil.deleteRecursively(downloadFile);
                }
                try {
                    if (CommonUtil.saveDownload(conn.getInputStream(), downloadFile,
                            new File(sdCardDir, saveFileName), length)) {
                        downloadListener.onSuccess(downloadInfo, savePath,true);
                        downloadListener.onProgress(0,0);
                    }
                } finally {
                    conn.disconnect();
                }
            } else {
                DebugLog.error("GiftAnimationDownLoader", "ResponseCode:" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
                downloadListener.onFailed(downloadInfo);
                downloadListener.onProgress(0,0);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            downloadListener.onFailed(downloadInfo);
            downloadListener.onProgress(0,0);
        } catch (IOException e) {
            e.printStackTrace();
            downloadListener.onFailed(downloadInfo);
            downloadListener.onProgress(0,0);
        }

    }
    /**
     * isCurFinish is true for the last entry of a downloadItem run and always true from
     * downloadFirst; onProgress gets cumulative units and the total, or 0 and 0 from
     * downloadFirst.
     */
    public interface DownloadListener2 {
        void onSuccess(AnimationsListDownloadInfo info, String downloadPath, boolean isCurFinish);

        void onFailed(AnimationsListDownloadInfo info);

        void onProgress(int curLength, int total);
    }
}
