/*
 * Downloads each PathItem of the given list in order and writes its body to the file named by the
 * item's key, inside the prefix directory. The last segment of each URL is percent-encoded before
 * the download. download() drains the list it was given, taking items off the front. Items that
 * complete get flags set to 1 and are appended to the finished list. BatchDownloadListener
 * receives progress, finish and failure calls for every item.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.PathItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class BatchDownloader {
    private static final String TAG = BatchDownloader.class.getSimpleName();

    /**
     * The queue that download() consumes. Each item is removed from the front before it is
     * fetched, so the caller's list is empty once the loop ends.
     */
    private List<PathItem> downloadList;

    /**
     * May be null. Each item that completes gets flags set to 1 and is appended here, in
     * completion order.
     */
    private List<PathItem> finishedList;
    private BatchDownloadListener listener;

    /**
     * Keeps the caller's two lists themselves, so download() changes both in place.
     */
    public BatchDownloader(List<PathItem> downloadlist, List<PathItem> finishedlist,
                           BatchDownloadListener listener) {
        this.downloadList = downloadlist;
        this.finishedList = finishedlist;
        this.listener = listener;
    }

    public void download() {
        DebugLog.info(
                TAG,
                "start"
                        + "   mDownloadList = "
                        + downloadList);

        PathItem item;

        // A null or empty list returns at once, with no callback.
        if (downloadList == null || downloadList.size() == 0) return;

        DebugLog.info(
                TAG,
                "start"
                        + "   mDownloadList.size() = "
                        + downloadList.size());

        int currentIndx = 0;
        // Fixed from the starting size, so listener positions are 1-based out of the original
        // count. With 3 items, the second is reported as numCurr 2 and maxCount 3, and only the
        // third gets isLast true.
        int maxIndex = downloadList.size() - 1;

        DebugLog.info(
                TAG,
                "start"
                        + "   maxIndex = "
                        + maxIndex);

        while (downloadList.size() > 0) {
            // The item is taken off the list before the try block, so an item that fails is
            // dropped and the loop still moves on.
            item = downloadList.remove(0);
            String urlStr = item.path;
            String key = item.getKey();
            String prefix = item.getPrefix();

            DebugLog.info(TAG, "start ** currentIndx = " + currentIndx + " ** urlStr = " + urlStr);

            //百分号的处理
            //特殊字符处理逻辑
            try {
                String subStr = urlStr.substring(0, urlStr.lastIndexOf('/') + 1);
                String endStr = urlStr.substring(urlStr.lastIndexOf('/') + 1);
                String percentStr = URLEncoder.encode(endStr, "UTF-8").replaceAll("\\+", "%20");
                URL url = new URL(subStr + percentStr);
                urlStr = subStr + percentStr;
                DebugLog.info(TAG, "start *** after ** urlStr = " + urlStr);
                HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                urlCon.setDoInput(true);
                urlCon.setRequestMethod("GET");
                urlCon.setRequestProperty(
                        "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                urlCon.connect();

                // The server may send no length, in which case this is -1; the code below treats
                // that as an unknown length.
                int length = urlCon.getContentLength();
                DebugLog.info(
                        TAG,
                        "start"
                                + "   length = "
                                + length
                                + " ** urlCon.getResponseCode() = "
                                + urlCon.getResponseCode());

                if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 创建数据存储目录
                    File locationOfJSONFiles = new File(prefix);
                    // mkdir creates only the last folder of prefix, and its result is not checked.
                    // If the parent is missing, the FileOutputStream below throws and the item is
                    // reported through onFailed.
                    if (!locationOfJSONFiles.exists()) {
                        locationOfJSONFiles.mkdir();
                    }

                    // key is used as the full output path. Any file or folder already there is
                    // removed first, so the download starts from an empty file.
                    File temp = new File(key);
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
                        int progress = 0;

                        while ((readBytes = in.read(buffer)) > 0) {
                            bout.write(buffer, 0, readBytes);
                            readLength += readBytes;

                            // Percent of bytes received, e.g. 512 of 2048 gives 25; it is not
                            // reported when the length is unknown (-1).
                            if (length > 0) {
                                progress = (int) ((long) readLength * 100 / length);

                                if (listener != null) {
                                    DebugLog.info(TAG, "start *** onProgress ** progress = " + progress);
                                    listener.onProgress(item, progress, currentIndx + 1, maxIndex + 1);
                                }
                            }
                            // The item counts as complete only when the bytes read exactly match
                            // the announced length. If the stream ends short of that length, the
                            // item gets neither onFinish nor onFailed.
                            if (readLength == length) {
                                item.flags = 1;
                                if (finishedList != null) finishedList.add(item);

                                DebugLog.info(
                                        TAG,
                                        "start"
                                                + " *** onFinish **"
                                                + " currentIndx = "
                                                + currentIndx
                                                + " ** maxIndex = "
                                                + maxIndex);
                                if (listener != null) {
                                    listener.onFinish(item, (currentIndx == maxIndex));
                                }
                                in.close();
                                bout.close();
                                break;
                            }
                        }

                        if (length < 0) {
                            // Unknown length: the item is complete once the stream ends.
                            item.flags = 1;
                            if (finishedList != null) finishedList.add(item);
                            if (listener != null) {
                                listener.onFinish(item, (currentIndx == maxIndex));
                            }
                        }
                    } finally {
                        // The nested finally closes the output even if closing the input throws.
                        // Streams already closed before the break are closed again here.
                        try {
                            in.close();
                        } finally {
                            if (bout != null) bout.close();
                        }
                    }

                } else {
                    // A non-200 response gives onFailed, and no file is written.
                    DebugLog.error(
                            TAG,
                            "ResponseCode:" + urlCon.getResponseCode()
                                    + ", msg:" + urlCon.getResponseMessage());
                    if (listener != null) listener.onFailed(item);
                }

            } catch (Exception e) {
                // Any exception for this item, such as a bad URL or an I/O error, is reported with
                // onFailed, and the loop goes on with the next item.
                e.printStackTrace();
                DebugLog.info(TAG, "start ** Exception ** onFailed");
                if (listener != null) listener.onFailed(item);//失败
            }
            // Counts every item attempted, failed ones included, so positions stay in step with
            // maxIndex.
            currentIndx++;
        }
    }

    /**
     * The shown code calls only onProgress, onFailed and onFinish; the unzip results
     * (onZipSuccess, onZipFailed, onZipAllFinish) are sent by whoever unpacks the items.
     */
    public interface BatchDownloadListener {

        void onZipSuccess(PathItem item);

        void onZipFailed(PathItem item);

        void onZipAllFinish();

        /**
         * numCurr is the 1-based position of the item in the original list, and maxCount is the
         * original list size.
         */
        void onProgress(PathItem item, int progress, int numCurr, int maxCount);

        void onFailed(PathItem item);

        /**
         * isLast is true for the item at the last original position, even when earlier items
         * failed.
         */
        void onFinish(PathItem item, boolean isLast);
    }
}
