package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;

/**
 * A resource zip to download (url, folder name) and the folder it unpacks to.
 */
public class DownloadTask extends ApngItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String folderPath;

	/** The folder the resource unpacks to: the animations dir and the folder name. */
	public String getFolderPath() {
		return folderPath != null ? folderPath : AppConfig.animationsDir + folderName + "/";
	}
}
