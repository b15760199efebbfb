package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;

/**
 * A resource zip to download (url, folder name) and the folder it unpacks to.
 */
public class DownloadTask extends ApngItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String folderPath;
	/** Download and unzip flags: startPos 1 = the zip is on disk, endPos 1 = the folder is unpacked. */
	public int startPos;
	public int endPos;
	/** Marks the last item of a download batch. */
	public boolean finished;

	/** The folder the resource unpacks to: the box resources' dir (DownloadManager2.getAnimationDir) and the folder name. */
	public String getFolderPath() {
		return folderPath != null ? folderPath : AppConfig.boxCacheDir + folderName + "/";
	}
}
