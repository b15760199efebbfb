package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A game offered in the app or a room: how to show it and how to start it.
 */
public class GameInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 2 means the game is offline. */
	public int state;
	public int gameId;
	public int gameType;
	public String gameName;
	public String gameTitle;
	public String gameDesc;
	public String gameIcon;
	public String gameUrl;
	public String apkSize;
	public String startClass;
	public String startPackName;
	public String enterLevelLimit;
	public String enterVipLimit;
	public String vipIconUrl;
	public int isHot;
	public int isNew;
	public int playersInGame;
}
