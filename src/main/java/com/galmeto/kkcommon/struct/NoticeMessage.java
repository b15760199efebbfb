package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;

/**
 * A music (dance track) entry: its names, download url and where it is saved.
 */
public class NoticeMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public String downloadUrl;
	public long musicId;
	public int musicLength;
	public String musicName;
	public long roomId;
	public String singer;
	public String title;
	public String type;
	public int version;
	public String folderName;
	public String saveDir;

	/** The folder of the track under the save dir: its music id unless set. */
	public String getFolderName() { return folderName != null ? folderName : String.valueOf(musicId); }
	public String getSaveDir() { return saveDir != null ? saveDir : AppConfig.musicDir; }
}
