package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of RoomInfo3.
 */
public class RoomInfo3 implements Serializable {
	private static final long serialVersionUID = 1L;

	public String gameIcon;
	public long gameId;
	public String gameName;
	public String gameUrl;
	public String helpIcon;
	public String helpTitle;
	public String helpUrl;
	public int imageHeight;
	/** 2 means the game is offline. */
	public int state;
	public int type;
}
