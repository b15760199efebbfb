/*
 * Extracts one downloaded animation archive in baseDir and records the outcome. The target folder
 * depends on whether baseDir equals DownloadManager2's zip directory or its pre-zip directory; a
 * baseDir matching neither makes unzip do nothing. After extraction it sets info.zipStatus to 1 or
 * 0 and sends the same status to DownloadManager2.updateAnimationStatus, with 2 as the last
 * argument for the zip directory and 3 for the pre-zip directory. An optional listener is then
 * told onReady or onError. Position and callback are only held here for callers.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimationUnzipTask {
    private String baseDir;
    private String zipName;
    private AnimationsListDownloadInfo info;
    private int position;
    private List<AnimationsListDownloadInfo> pending;
    private DownloadManager2.AnimationCallback callback;
    private DownloadManager2.AnimationLoadCallback listener;

    public AnimationUnzipTask(String baseDir, String zipName, AnimationsListDownloadInfo info) {
        this.baseDir = baseDir;
        this.info = info;
        this.zipName = zipName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBaseDir() {
       return baseDir;
    }

    public String getZipName() {
       return zipName;
    }

    public AnimationsListDownloadInfo getInfo() {
       return info;
    }

    public int getPosition() {
        return position;
    }

    public DownloadManager2.AnimationCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadManager2.AnimationCallback callback) {
        this.callback = callback;
    }

    public void setListener(DownloadManager2.AnimationLoadCallback listener) {
       this.listener = listener;
    }

    /**
     * 解压礼物动画zip到baseDir，并更新解压状态
     */
    public void unzip() {

        File folder = null;
        // The folder path is built by plain string concatenation, so baseDir needs a trailing
        // separator; the folder is named by animationId in the zip directory and by the pre-zip
        // name in the pre-zip directory.
        if(DownloadManager2.getInstance().getZipDir().equals(baseDir)) {
            folder = new File(baseDir + info.animationId);
        } else if(DownloadManager2.getInstance().getPreZipDir().equals(baseDir)){
            folder = new File(baseDir + info.getAnimationPreZipName());
        }

        if(folder != null) {
            // Old content is cleared only when the folder holds at least one entry; a missing or
            // empty folder is left alone.
            if (folder.exists() && folder.listFiles() != null && folder.listFiles().length > 0) {
                // 先删除已有文件
                CommonUtil.deleteRecursively(folder);
            }

            //解压
            boolean unzipSuccess = ZipUtils.extractZip(baseDir, zipName, info.getAnimationZipName());
            if (pending == null) {
                pending = new ArrayList<>();
            }
            if (unzipSuccess) {
                //解压完毕
                DebugLog.debug("GiftAnimationZip", "unzip success");
                info.zipStatus = 1;
                if(DownloadManager2.getInstance().getZipDir().equals(baseDir))
                    DownloadManager2.getInstance().updateAnimationStatus(info, -1, 1, 2);
                else if(DownloadManager2.getInstance().getPreZipDir().equals(baseDir))
                    DownloadManager2.getInstance().updateAnimationStatus(info, -1, 1, 3);
                if(listener != null)
                listener.onReady();
            } else {

                // After a failed extraction any partly written folder is removed, so no
                // half-extracted animation stays on disk.
                if (folder.exists()) {
                    // 删除已有文件
                    CommonUtil.deleteRecursively(folder);
                }
                DebugLog.debug("GiftAnimationZip", "unzip failed");
                //解压失败
                info.zipStatus = 0;
                if(DownloadManager2.getInstance().getZipDir().equals(baseDir))
                    DownloadManager2.getInstance().updateAnimationStatus(info, -1, 0, 2);
                else if(DownloadManager2.getInstance().getPreZipDir().equals(baseDir))
                    DownloadManager2.getInstance().updateAnimationStatus(info, -1, 0, 3);
                if(listener != null)
                listener.onError();
            }
        }

    }
}
