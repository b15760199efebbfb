/*
 * Downloads the entries of one loaded list (badges, room configs or gifts) one after another into
 * a directory. Each entry goes through CommonUtil.saveDownload, using a "temp_" file and a final
 * file name. Every load call overwrites the shared dir, lastIndex and totalCount, so the last load
 * must match the download method used afterwards. downloadX(index) handles one entry, then calls
 * itself with index + 1 up to lastIndex, so a call with 0 processes the whole list synchronously.
 * Each entry reports onFinish or onFailed, followed by onProgress.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.BaseBadge;
import com.galmeto.kkcommon.struct.RoomBadge;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ListDownloader {
    private List<BaseBadge> items = new ArrayList<>();
    private List<RoomBadge> configs = new ArrayList<>();
    private List<Gift> gifts = new ArrayList<>();
    private ItemDownloadCallback itemCallback;
    private GiftDownloadCallback giftCallback;
    private String dir;
    /**
     * Set by the most recent load. An empty list gives -1, so any download call then returns at
     * once.
     */
    private int lastIndex = 0;
    /**
     * Each entry counts as this many progress units.
     */
    private int pageSize = 10;
    /**
     * Ten units per entry, e.g. 3 entries give 30, and the entry at index 1 reports progress 20 of
     * 30.
     */
    private int totalCount = 0;


    public void setItemCallback(ItemDownloadCallback callback) {
        this.itemCallback = callback;
    }

    public void setGiftCallback(GiftDownloadCallback callback) {
        this.giftCallback = callback;
    }

    public void loadItems(List<BaseBadge> items, String dir) {
        this.items = items;
        lastIndex = items.size() - 1;
        totalCount = pageSize * items.size();
        this.dir = dir;
    }

    public void loadConfigs(List<RoomBadge> configs, String dir) {
        this.configs = configs;
        lastIndex = configs.size() - 1;
        totalCount = pageSize * configs.size();
        this.dir = dir;
    }

    public void loadGifts(List<Gift> gifts, String dir) {
        this.gifts = gifts;
        lastIndex = gifts.size() - 1;
        totalCount = pageSize * gifts.size();
        this.dir = dir;
    }


    /**
     * index must be between 0 and lastIndex. A negative index makes items.get throw here, outside
     * the try, so the exception reaches the caller.
     */
    public void downloadItem(int index) {
        if (index > lastIndex) {
            return;
        }
        String url = items.get(index).url;
        String zipFileName = items.get(index).zipFileName();

        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
            urlCon.setDoInput(true);
            urlCon.setRequestMethod("GET");
            urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            urlCon.connect();

            int length = urlCon.getContentLength();

            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 创建数据存储目录
                File locationOfJSONFiles = new File(dir);
                if (!locationOfJSONFiles.exists()) {
                    locationOfJSONFiles.mkdir();
                }
                File temp = new File(locationOfJSONFiles, "temp_" + zipFileName);
                if (temp.exists()) {
                    CommonUtil.deleteRecursively(temp);
                }

                // saveDownload is given the stream, the temp file, the final file and the
                // announced length. Its result alone picks between onFinish and onFailed.
                if (CommonUtil.saveDownload(urlCon.getInputStream(), temp,
                        new File(locationOfJSONFiles, zipFileName), length)) {
                    // The third argument is true only for the entry at lastIndex. For 3 entries,
                    // index 2 gives 3 × 10 == 30, so the flag marks the last entry rather than the
                    // outcome.
                    itemCallback.onFinish(items.get(index), dir, (index + 1) * pageSize == totalCount);
                    itemCallback.onProgress((index + 1) * pageSize, totalCount);
                } else {
                    // Fewer bytes than the announced length: the item failed, its temp file unrenamed.
                    itemCallback.onFailed(items.get(index), dir);
                    itemCallback.onProgress((index + 1) * pageSize, totalCount);
                }

            } else {
                // A non-200 response is reported as a failure, and the loop still moves on to the
                // next index.
                DebugLog.error("DateConfigValueInfoDownLoader", "ResponseCode:" + urlCon.getResponseCode() + ", msg:" + urlCon.getResponseMessage());
                // A non-200 response is reported as a failure, with the same progress value as a
                // success.
                itemCallback.onFailed(items.get(index), dir);
                itemCallback.onProgress((index + 1) * pageSize, totalCount);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            itemCallback.onFailed(items.get(index), dir);
            // Progress is still reported, so the count reaches totalCount even when some entries
            // fail.
            itemCallback.onProgress((index + 1) * pageSize, totalCount);
        } catch (IOException e) {
            e.printStackTrace();
            itemCallback.onFailed(items.get(index), dir);
            itemCallback.onProgress((index + 1) * pageSize, totalCount);
        }


        // Every entry is attempted whether the previous one failed or not. Each entry adds one
        // stack frame until the end of the list.
        if (index < lastIndex) {
            DebugLog.debug("xxx", "success download");
            downloadItem(index + 1);
        }
    }

    /**
     * Config entries are reported through itemCallback, which compiles only because RoomBadge
     * values are accepted where a BaseBadge is expected. The file name comes from getFileName
     * instead of zipFileName.
     */
    public void downloadConfig(int index) {
        if (index > lastIndex) {
            return;
        }
        // As in downloadItem, an index below zero throws here, outside the try.
        String url = configs.get(index).url;
        String zipFileName = configs.get(index).getFileName();

        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
            urlCon.setDoInput(true);
            urlCon.setRequestMethod("GET");
            urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            urlCon.connect();

            int length = urlCon.getContentLength();

            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 创建数据存储目录
                File locationOfJSONFiles = new File(dir);
                if (!locationOfJSONFiles.exists()) {
                    locationOfJSONFiles.mkdir();
                }
                File temp = new File(locationOfJSONFiles, "temp_" + zipFileName);
                if (temp.exists()) {
                    CommonUtil.deleteRecursively(temp);
                }

                if (CommonUtil.saveDownload(urlCon.getInputStream(), temp,
                        new File(locationOfJSONFiles, zipFileName), length)) {
                    itemCallback.onFinish(configs.get(index), dir, (index + 1) * pageSize == totalCount);
                    itemCallback.onProgress((index + 1) * pageSize, totalCount);
                } else {
                    // Fewer bytes than the announced length: the item failed, its temp file unrenamed.
                    itemCallback.onFailed(configs.get(index), dir);
                    itemCallback.onProgress((index + 1) * pageSize, totalCount);
                }

            } else {
                DebugLog.error("DateConfigValueInfoDownLoader", "ResponseCode:" + urlCon.getResponseCode() + ", msg:" + urlCon.getResponseMessage());
                itemCallback.onFailed(configs.get(index), dir);
                itemCallback.onProgress((index + 1) * pageSize, totalCount);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            itemCallback.onFailed(configs.get(index), dir);
            itemCallback.onProgress((index + 1) * pageSize, totalCount);
        } catch (IOException e) {
            e.printStackTrace();
            itemCallback.onFailed(configs.get(index), dir);
            itemCallback.onProgress((index + 1) * pageSize, totalCount);
        }


        if (index < lastIndex) {
            DebugLog.debug("xxx", "success download");
            downloadConfig(index + 1);
        }
    }

    public void downloadGift(int index) {
        if (index > lastIndex) {
            return;
        }
        // The URL comes from getPreviewUrl, and the cache key serves as the file name.
        String url = gifts.get(index).getPreviewUrl();
        String zipFileName = gifts.get(index).getCacheKey();

        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
            urlCon.setDoInput(true);
            urlCon.setRequestMethod("GET");
            urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            urlCon.connect();

            int length = urlCon.getContentLength();

            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 创建数据存储目录
                File locationOfJSONFiles = new File(dir);
                if (!locationOfJSONFiles.exists()) {
                    locationOfJSONFiles.mkdir();
                }
                File temp = new File(locationOfJSONFiles, "temp_" + zipFileName);
                if (temp.exists()) {
                    CommonUtil.deleteRecursively(temp);
                }

                if (CommonUtil.saveDownload(urlCon.getInputStream(), temp,
                        new File(locationOfJSONFiles, zipFileName), length)) {
                    // Unlike itemCallback, giftCallback is checked for null, so gifts can be
                    // downloaded with no callback set.
                    if(giftCallback!=null){
                        giftCallback.onFinish(gifts.get(index), dir, (index + 1) * pageSize == totalCount);
                        giftCallback.onProgress((index + 1) * pageSize, totalCount);
                    }
                } else if (giftCallback != null) {
                    giftCallback.onFailed(gifts.get(index), dir);
                    giftCallback.onProgress((index + 1) * pageSize, totalCount);
                }

            } else {
                DebugLog.error("DateConfigValueInfoDownLoader", "ResponseCode:" + urlCon.getResponseCode() + ", msg:" + urlCon.getResponseMessage());
                if(giftCallback!=null){
                    giftCallback.onFailed(gifts.get(index), dir);
                    giftCallback.onProgress((index + 1) * pageSize, totalCount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(giftCallback!=null){
                giftCallback.onFailed(gifts.get(index), dir);
                giftCallback.onProgress((index + 1) * pageSize, totalCount);
            }
        }


        // Continues with the next gift once this one has finished or failed.
        if (index < lastIndex) {
            DebugLog.debug("xxx", "success download");
            downloadGift(index + 1);
        }
    }

    public interface ItemDownloadCallback {
        void onProgress(int current, int total);
        void onFailed(BaseBadge item, String dir);
        /**
         * success receives the last-entry flag computed by the caller, not whether this item was
         * saved.
         */
        void onFinish(BaseBadge item, String dir, boolean success);
    }

    public interface GiftDownloadCallback {
        void onProgress(int current, int total);
        void onFailed(Gift item, String dir);
        /**
         * Like ItemDownloadCallback.onFinish, success carries the last-entry flag.
         */
        void onFinish(Gift item, String dir, boolean success);
    }


}
