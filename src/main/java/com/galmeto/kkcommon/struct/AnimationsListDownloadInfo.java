/*
 * Describes one downloadable animation pack and derives file names and paths from it. Zip and
 * bundle names come from hashCode, which is built from downLoadUrl, packVersion and dtime, so
 * packs that are equal under equals share the same names. getFollowGiftPath looks in
 * DownloadManager2's dance zip directory, under a subfolder named by animationId. Both status
 * fields start at -1, before any result is recorded.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.DownloadManager2;

import java.io.File;

/**
 * 动画下载信息
 */
@Keep
public class AnimationsListDownloadInfo {
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_UN_SUCCESS = 0;
    public static final int ZIP_SUCCESS = 1;
    public static final int ZIP_UN_SUCCESS = 0;
    /**
     * 动画组ID
     */
    public int animationId;

    /**
     * 动画组名
     */
    public String animationName;

    public String previewUrl;

    /**
     * 下载链接
     */
    public String downLoadUrl;

    public int packVersion;

    public long dtime;

    public String desc;
    /**
     * 平台
     */
    public int platform;

    //是否正在下载
    public boolean isDownloading;

    /**
     * -1 means no download result has been recorded yet; zipStatus below uses the same convention.
     */
    public int downLoadStatus = -1;//下载的状态0：下载失败，1：下载成功
    public int zipStatus = -1;//解压的状态0：解压失败，1：解压成功
    public boolean isLastInfo = false;

    /**
     * 是否选中
     */
    public boolean isSelected;

    public String getAnimationZipName() {
        // Example: a hashCode of -42 gives "-42.zip"; the bundle name below differs only in its
        // suffix.
        return new StringBuffer().append(hashCode()).append(".zip").toString().trim();
    }

    public String getAnimationBundleName() {
        return new StringBuffer().append(hashCode()).append(".bundle").toString().trim();
    }

    // 下载链接最后一段中第一个点之前的部分
    public String getAnimationPreZipName() {
        return TextUtils.isEmpty(downLoadUrl) ? "" : (downLoadUrl.split("/") != null && downLoadUrl.split("/").length > 0 ? (downLoadUrl.split("/")[downLoadUrl.split("/").length - 1].split("\\.") != null && downLoadUrl.split("/")[downLoadUrl.split("/").length - 1].split("\\.").length > 0 ? downLoadUrl.split("/")[downLoadUrl.split("/").length - 1].split("\\.")[0] : "") : "");
    }

    public String getFollowGiftPath() {
        String path = DownloadManager2.getInstance().getDanceZipDir() + animationId + "/";
        if (!TextUtils.isEmpty(path)) {
            File pathFile = new File(path);
            // Uses whichever entry listFiles returns first; File.listFiles guarantees no order, so
            // with several entries the choice can vary. Example: animationId 7 with one subfolder
            // "x" gives dir + "7/x/".
            if (pathFile != null && pathFile.isDirectory() && pathFile.listFiles() != null && pathFile.listFiles().length > 0) {
                File fileName = pathFile.listFiles()[0];
                if (fileName != null) {
                    return path + fileName.getName() + "/";
                }
            }
        }

        // Returned when the folder is missing, is not a directory, or is empty.
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        AnimationsListDownloadInfo that = (AnimationsListDownloadInfo) o;
        if (animationId != that.animationId || packVersion != that.packVersion || dtime != that.dtime) {
            return false;
        }

        // Two null URLs count as equal.
        return downLoadUrl != null ? downLoadUrl.equals(that.downLoadUrl) : that.downLoadUrl == null;
    }

    @Override
    public int hashCode() {
        int result = animationId ^ (animationId >>> 32);
        result = 31 * result + (downLoadUrl != null ? downLoadUrl.hashCode() : 0);
        result = 31 * result + packVersion;
        // XORs the two 32-bit halves of dtime to fold the long into an int.
        result = 31 * result + (int) (dtime ^ (dtime >>> 32));
        return result;
    }
}
