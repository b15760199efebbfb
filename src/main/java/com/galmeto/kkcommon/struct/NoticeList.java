package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The dance ready data: game version and download url, music list and notices.
 */
public class NoticeList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int flags;
	public String gameDownloadUrl;
	public int gameVersion;
	public ArrayList<NoticeMessage> musicList;
	public ArrayList<NoticeItem> notices;
	public String dirKey;

	public String getDirKey() { return dirKey; }
}
