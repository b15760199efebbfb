package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;

/**
 * An animation (dance) resource: its urls, files and download state.
 */
public class AnimationItem extends BaseBadge implements Serializable {
	private static final long serialVersionUID = 1L;

	public String animationUrl;
	public int downloadStatus;
	public int emojiId;
	public String emojiUrl;
	public int fileCount;
	public int frameCount;
	public String resultUrl;
	public long timestamp;
	public int unzipStatus;
	public String resourceDir;

	/** The folder the animation unpacks to: the dance dir and the file id. */
	public String getResourceDir() {
		return resourceDir != null ? resourceDir : AppConfig.danceDir + fileId + "/";
	}

	/** The local path of the first animation frame, or null when it is not unpacked yet. */
	public String animationHash() {
		if (unzipStatus != 1) return null;
		return "file://" + getResourceDir() + "0.png";
	}

	/** The local path of the result image for the given level, or null when there is none. */
	public String resultImagePath(int level) {
		if (unzipStatus != 1 || frameCount <= 0) return null;
		java.io.File f = new java.io.File(getResourceDir() + "result_" + level + ".png");
		return f.exists() ? "file://" + f.getAbsolutePath() : null;
	}

	public String zipFileName() {
		return fileId + ".zip";
	}
}
