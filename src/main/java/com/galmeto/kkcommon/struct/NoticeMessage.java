package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;

/**
 * A music (dance track) entry: its names, download url (the item path) and where it is saved.
 */
public class NoticeMessage extends PathItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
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

	@Override
	public String getPrefix() { return getSaveDir(); }

	/** Unpacks into the track folder. */
	@Override
	public String getBaseName() { return getFolderName(); }

	/** Same track: same id, version and url. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NoticeMessage)) return false;
		NoticeMessage that = (NoticeMessage) o;
		return musicId == that.musicId && version == that.version && (path == null ? that.path == null : path.equals(that.path));
	}

	@Override
	public int hashCode() { return (int) (musicId ^ (musicId >>> 32)) * 31 + version; }
}
