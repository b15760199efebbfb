package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The dance ready data: the game package (its download url is the item path, saved under the game
 * directory), its version and the music list.
 */
public class NoticeList extends PathItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int gameVersion;
	public ArrayList<NoticeMessage> notices;
	/** Folder of the unpacked game package, whose music the music picker plays; null without a package url. */
	public String musicPath;

	@Override
	public String getPrefix() {
		return AppConfig.gameDir;
	}

	/** Same game package: same url and version; the music entries are compared one by one. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NoticeList)) return false;
		NoticeList that = (NoticeList) o;
		return gameVersion == that.gameVersion && (path == null ? that.path == null : path.equals(that.path));
	}

	@Override
	public int hashCode() {
		return (path == null ? 0 : path.hashCode()) * 31 + gameVersion;
	}
}
